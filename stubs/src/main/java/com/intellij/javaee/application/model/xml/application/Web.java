// Stand-in for the host IDE's DOM model of a <web> module of application.xml.
package com.intellij.javaee.application.model.xml.application;

import com.intellij.util.xml.GenericDomValue;

public interface Web {
  GenericDomValue<String> getWebUri();

  GenericDomValue<String> getContextRoot();
}
