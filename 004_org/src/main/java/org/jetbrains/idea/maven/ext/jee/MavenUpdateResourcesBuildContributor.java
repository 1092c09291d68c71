/*
 * Supplies the Maven resource build target types to the inherited update-resources logic by
 * overriding its one target-type query.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.javaee.run.execution.update.UpdateResourcesBuildContributor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.jps.builders.ModuleBasedBuildTargetType;
import org.jetbrains.jps.maven.model.impl.MavenResourcesTargetType;

/**
 * @see UpdateResourcesBuildContributor for more explanations
 */
public class MavenUpdateResourcesBuildContributor extends UpdateResourcesBuildContributor {
  @Override
  public List<? extends ModuleBasedBuildTargetType<?>> getResourceTargetTypes() {
    // Test resources are returned alongside production ones; Arrays.asList yields a fixed-size
    // list, so callers cannot add or remove entries.
    return Arrays.asList(MavenResourcesTargetType.PRODUCTION, MavenResourcesTargetType.TEST);
  }
}
