// Stand-in for the host IDE's model of one Gradle build file.
package com.android.tools.idea.gradle.dsl.api;

import com.android.tools.idea.gradle.dsl.api.dependencies.DependenciesModel;

public record GradleBuildModel(DependenciesModel dependencies) {
}
