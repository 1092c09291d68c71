// Stand-in for the host IDE's read action: runs at once (there is one thread of model access here).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public final class ReadAction {
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }
}
