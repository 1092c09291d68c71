// Stand-in for the host IDE's animated "in progress" icon (blank here).
package com.intellij.ui;

import com.intellij.openapi.util.Key;
import com.intellij.util.ui.EmptyIcon;

public class AnimatedIcon extends EmptyIcon {
  public static final Key<Boolean> ANIMATION_IN_RENDERER_ALLOWED = Key.create("ANIMATION_IN_RENDERER_ALLOWED");

  public static class FS extends AnimatedIcon {
  }
}
