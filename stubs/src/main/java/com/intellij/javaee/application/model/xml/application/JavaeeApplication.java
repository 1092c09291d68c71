// Stand-in for the host IDE's DOM model of application.xml.
package com.intellij.javaee.application.model.xml.application;

import java.util.List;

public interface JavaeeApplication {
  List<JavaeeModule> getModules();

  JavaeeModule addModule();
}
