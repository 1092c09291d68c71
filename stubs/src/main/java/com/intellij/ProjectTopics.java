// Stand-in for the host IDE's project message topics.
package com.intellij;

import com.intellij.openapi.project.ModuleListener;
import com.intellij.util.messages.Topic;

public final class ProjectTopics {
  public static final Topic<ModuleListener> MODULES = new Topic<>("modules added or removed", ModuleListener.class);
}
