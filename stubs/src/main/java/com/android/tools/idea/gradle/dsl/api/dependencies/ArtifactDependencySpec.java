// Stand-in for the host IDE's coordinates of a declared artifact.
package com.android.tools.idea.gradle.dsl.api.dependencies;

public record ArtifactDependencySpec(String group, String name, String version) {
}
