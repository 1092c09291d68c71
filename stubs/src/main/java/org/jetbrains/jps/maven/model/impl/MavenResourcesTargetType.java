// Stand-in for the build system's Maven resources targets (production and test).
package org.jetbrains.jps.maven.model.impl;

import org.jetbrains.jps.builders.ModuleBasedBuildTargetType;

public final class MavenResourcesTargetType extends ModuleBasedBuildTargetType<Object> {
  public static final MavenResourcesTargetType PRODUCTION = new MavenResourcesTargetType("maven-resources-production");
  public static final MavenResourcesTargetType TEST = new MavenResourcesTargetType("maven-resources-test");

  private MavenResourcesTargetType(String typeId) {
    super(typeId);
  }
}
