// Stand-in for the host IDE's undoable write command: runs at once.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

public final class WriteCommandAction {
  public static Builder writeCommandAction(Project project) {
    return new Builder();
  }

  public static final class Builder {
    public <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
      return action.compute();
    }
  }
}
