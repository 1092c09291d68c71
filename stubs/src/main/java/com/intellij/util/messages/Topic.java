// Stand-in for the host IDE's message bus topic.
package com.intellij.util.messages;

public final class Topic<L> {
  private final String displayName;

  public Topic(String displayName, Class<L> listenerClass) {
    this.displayName = displayName;
  }

  @Override
  public String toString() {
    return displayName;
  }
}
