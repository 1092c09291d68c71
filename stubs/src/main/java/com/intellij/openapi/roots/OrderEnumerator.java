// Stand-in for the host IDE's walk over the order entries of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.util.Processor;

public abstract class OrderEnumerator {
  public static OrderEnumerator orderEntries(Module module) {
    return ModuleRootManager.getInstance(module).orderEntries();
  }

  public abstract void forEachLibrary(Processor<? super Library> processor);
}
