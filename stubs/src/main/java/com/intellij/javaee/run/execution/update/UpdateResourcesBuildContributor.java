// Stand-in for the host IDE's extension naming the build targets of an "update resources" action.
package com.intellij.javaee.run.execution.update;

import java.util.List;
import org.jetbrains.jps.builders.ModuleBasedBuildTargetType;

public abstract class UpdateResourcesBuildContributor {
  public List<? extends ModuleBasedBuildTargetType<?>> getResourceTargetTypes() {
    return List.of();
  }
}
