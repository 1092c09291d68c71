// Stand-in for the host IDE's reference graph: one node per module.
package com.intellij.codeInspection.reference;

import com.intellij.openapi.module.Module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RefManager {
  private final Map<Module, RefModule> modules = new ConcurrentHashMap<>();

  public RefModule getRefModule(Module module) {
    return module == null ? null : modules.computeIfAbsent(module, m -> new RefModule() {});
  }
}
