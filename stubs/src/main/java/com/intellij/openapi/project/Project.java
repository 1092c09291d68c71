// Stand-in for the host IDE's project: a named service container with a base folder.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  default com.intellij.util.messages.MessageBus getMessageBus() {
    return getService(com.intellij.util.messages.MessageBus.class);
  }

  String getName();

  String getBasePath();

  String getProjectFilePath();
}
