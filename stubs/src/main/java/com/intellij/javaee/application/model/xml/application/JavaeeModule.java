// Stand-in for the host IDE's DOM model of a <module> of application.xml.
package com.intellij.javaee.application.model.xml.application;

import com.intellij.util.xml.GenericDomValue;

public interface JavaeeModule {
  Web getWeb();

  GenericDomValue<String> getEjb();

  GenericDomValue<String> getJava();
}
