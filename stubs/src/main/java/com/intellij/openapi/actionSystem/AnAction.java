// Stand-in for the host IDE's action.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
  private final String text;

  protected AnAction(String text) {
    this.text = text;
  }

  public String getTemplateText() {
    return text;
  }

  public abstract void actionPerformed(AnActionEvent e);
}
