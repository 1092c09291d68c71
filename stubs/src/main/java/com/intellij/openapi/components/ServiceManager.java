// Stand-in for the host IDE's older access to application services.
package com.intellij.openapi.components;

import com.intellij.openapi.application.ApplicationManager;

public final class ServiceManager {
  public static <T> T getService(Class<T> serviceClass) {
    return ApplicationManager.getApplication().getService(serviceClass);
  }
}
