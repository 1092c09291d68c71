// Stand-in for the host IDE's build event telling that a build step started.
package com.intellij.build.events;

public interface StartEvent extends BuildEvent {
}
