// Stand-in for the host IDE's access to the one application.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ApplicationImpl;

public final class ApplicationManager {
  private static final ApplicationImpl application = new ApplicationImpl();

  public static Application getApplication() {
    return application;
  }
}
