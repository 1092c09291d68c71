// Stand-in for the host IDE's Gradle init script that applies to some Gradle versions only.
package org.jetbrains.plugins.gradle.service.task

import org.gradle.util.GradleVersion

class VersionSpecificInitScript(val script: String, val isApplicableTo: (GradleVersion) -> Boolean)
