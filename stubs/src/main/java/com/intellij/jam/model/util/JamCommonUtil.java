// Stand-in for the host IDE's access to the DOM model of an XML file: application.xml over the
// file's org.jdom tree; child elements are made when a value is set.
package com.intellij.jam.model.util;

import com.intellij.javaee.application.model.xml.application.JavaeeApplication;
import com.intellij.javaee.application.model.xml.application.JavaeeModule;
import com.intellij.javaee.application.model.xml.application.Web;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.util.xml.GenericDomValue;
import java.util.ArrayList;
import java.util.List;
import org.jdom.Document;
import org.jdom.Element;

public final class JamCommonUtil {
  public static <T> T getRootElement(PsiFile file, Class<T> domClass) {
    Document document = file instanceof PsiFileFactory.TextFile textFile ? textFile.getDocument() : null;
    // Only a JavaeeApplication over an "application" root element is given here. The IDE's
    // JamCommonUtil gives the DOM root of any file whose DOM class matches.
    if (document == null || domClass != JavaeeApplication.class || !"application".equals(document.getRootElement().getName())) return null;
    return domClass.cast(new Application(document.getRootElement()));
  }

  private record Application(Element root) implements JavaeeApplication {
    @Override
    public List<JavaeeModule> getModules() {
      List<JavaeeModule> result = new ArrayList<>();
      for (Object each : root.getChildren("module", root.getNamespace())) result.add(new Module((Element)each));
      return result;
    }

    @Override
    public JavaeeModule addModule() {
      Element module = new Element("module", root.getNamespace());
      root.addContent(module);
      return new Module(module);
    }
  }

  private record Module(Element module) implements JavaeeModule, Web {
    @Override
    public Web getWeb() {
      return this;
    }

    @Override
    public GenericDomValue<String> getWebUri() {
      return new Value(module, "web", "web-uri");
    }

    @Override
    public GenericDomValue<String> getContextRoot() {
      return new Value(module, "web", "context-root");
    }

    @Override
    public GenericDomValue<String> getEjb() {
      return new Value(module, "ejb");
    }

    @Override
    public GenericDomValue<String> getJava() {
      return new Value(module, "java");
    }
  }

  private record Value(Element parent, String... path) implements GenericDomValue<String> {
    @Override
    public String getValue() {
      Element e = parent;
      for (String name : path) if (e != null) e = e.getChild(name, parent.getNamespace());
      return e == null ? null : e.getTextTrim();
    }

    @Override
    public void setValue(String value) {
      Element e = parent;
      for (String name : path) {
        Element child = e.getChild(name, parent.getNamespace());
        if (child == null) e.addContent(child = new Element(name, parent.getNamespace()));
        e = child;
      }
      e.setText(value);
    }

    @Override
    public String getStringValue() {
      return getValue();
    }

    @Override
    public void setStringValue(String value) {
      setValue(value);
    }
  }
}
