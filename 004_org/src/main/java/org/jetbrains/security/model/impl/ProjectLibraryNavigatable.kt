/*
 * Opens the project settings on a given library when navigated. Navigation is offered only while
 * the project is not disposed, and never to source.
 */
package org.jetbrains.security.model.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.ui.configuration.ProjectSettingsService
import com.intellij.pom.Navigatable

class ProjectLibraryNavigatable(private val library: Library, private val project: Project) :
    Navigatable {
    override fun navigate(requestFocus: Boolean) {
        ProjectSettingsService.getInstance(project).openLibrary(library)
    }

    override fun canNavigate(): Boolean = !project.isDisposed
    override fun canNavigateToSource(): Boolean = false

}
