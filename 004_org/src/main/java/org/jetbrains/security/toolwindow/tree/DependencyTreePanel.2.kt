package org.jetbrains.security.toolwindow.tree

import com.intellij.openapi.actionSystem.DataKey
import org.jetbrains.security.toolwindow.ProjectDependencyView

/**
 * Views are found by this key, so providers and readers must use this same constant.
 */
val DEPENDENCY_VIEW_HOLDER = DataKey.create<ProjectDependencyView>("VulnerabilityScanner.ProjectDependencyView")
