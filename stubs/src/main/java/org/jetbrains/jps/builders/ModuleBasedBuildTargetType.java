// Stand-in for the build system's kind of per-module build target.
package org.jetbrains.jps.builders;

public abstract class ModuleBasedBuildTargetType<T> {
  private final String typeId;

  protected ModuleBasedBuildTargetType(String typeId) {
    this.typeId = typeId;
  }

  public String getTypeId() {
    return typeId;
  }
}
