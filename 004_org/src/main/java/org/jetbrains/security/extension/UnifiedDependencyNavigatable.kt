/*
 * Navigation target for a package's declaration in a module's build script. navigate looks up the
 * module's declared dependency that matches the package and jumps to its PSI element when that
 * element is navigatable. Otherwise it opens the file containing that element, and it falls back
 * to opening virtualFile in an editor when no dependency matches.
 */
package org.jetbrains.security.extension

import com.intellij.externalSystem.DependencyModifierService
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.psi.NavigatablePsiElement
import org.jetbrains.security.package_.Package
import org.jetbrains.security.toPackageDeclaration

class UnifiedDependencyNavigatable(
    private val module: Module,
    private val pkg: Package,
    private val virtualFile: VirtualFile
) : Navigatable {
    override fun navigate(requestFocus: Boolean) {
        val project = module.project

        val dependency = DependencyModifierService.getInstance(project)
            .declaredDependencies(module)
            .find { it.toPackageDeclaration()?.pkg?.matches(pkg) == true }

        // Each branch returns from navigate after delegating, so a later fallback runs only when
        // the earlier one finds nothing.
        dependency
            ?.let { it.toPackageDeclaration() }
            ?.run { psiElement as? NavigatablePsiElement }
            ?.run { return navigate(requestFocus) }

        dependency
            ?.let { it.toPackageDeclaration()?.psiElement?.containingFile }
            ?.run { return navigate(requestFocus) }

        OpenFileDescriptor(module.project, virtualFile).navigateInEditor(module.project, requestFocus)
    }

    /**
     * Navigation is offered only while the module has not been disposed.
     */
    override fun canNavigate(): Boolean =
        !module.isDisposed

    override fun canNavigateToSource(): Boolean = canNavigate()
}
