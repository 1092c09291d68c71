// Stand-in for the host IDE's balloon notification: printed to standard output.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public class Notification {
  private final String title;
  private final String content;
  private final NotificationType type;

  public Notification(String groupId, String title, String content, NotificationType type) {
    this.title = title;
    this.content = content;
    this.type = type;
  }

  public void notify(Project project) {
    System.out.println("[" + type + "] " + title + ": " + content);
  }
}
