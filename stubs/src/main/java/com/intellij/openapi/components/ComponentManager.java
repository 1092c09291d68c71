// Stand-in for the host IDE's container of services (application, project, module).
package com.intellij.openapi.components;

import com.intellij.openapi.util.UserDataHolder;

public interface ComponentManager extends UserDataHolder {
  <T> T getService(Class<T> serviceClass);

  boolean isDisposed();
}
