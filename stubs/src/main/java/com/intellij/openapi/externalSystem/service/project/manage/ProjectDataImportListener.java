// Stand-in for the host IDE's listener of finished external-project imports.
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.util.messages.Topic;

public interface ProjectDataImportListener {
  Topic<ProjectDataImportListener> TOPIC = new Topic<>("external project data imported", ProjectDataImportListener.class);

  default void onImportFinished(String projectPath) {
  }
}
