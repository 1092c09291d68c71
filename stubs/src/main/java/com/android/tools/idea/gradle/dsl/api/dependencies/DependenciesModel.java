// Stand-in for the host IDE's dependencies block of a Gradle build file.
package com.android.tools.idea.gradle.dsl.api.dependencies;

import java.util.List;

public record DependenciesModel(List<ArtifactDependencyModel> artifacts) {
}
