/*
 * Provides two quick fixes for module problems that share one path. applyWithProvider casts the
 * descriptor to ModuleProblemDescriptor and picks the first BuildFileProvider extension that
 * supports the module. It then hands that provider and the module to the fix's edit: one fix
 * updates an existing declaration's version, the other declares the package. A usage event is
 * logged after every attempt.
 */
package org.jetbrains.security.inspection.fix

import com.intellij.codeInspection.CommonProblemDescriptor
import com.intellij.codeInspection.ModuleProblemDescriptor
import com.intellij.codeInspection.QuickFix
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.security.api.BuildFileProvider
import org.jetbrains.security.fus.PackageCheckerUsageStat
import org.jetbrains.security.package_.Package

/** Upgrades the declaration of [pkg] in the module's build file to [newVersion]. */
class ChangeVersionQuickfix(private val newVersion: String, private val pkg: Package) : QuickFix<CommonProblemDescriptor> {
    override fun getFamilyName(): String = "Change dependency version"

    override fun getName(): String = "Upgrade ${pkg.searchCoordinates} to $newVersion"

    override fun applyFix(project: Project, descriptor: CommonProblemDescriptor) {
        applyWithProvider(project, descriptor) { provider, module -> provider.updatePackageDeclaration(module, pkg, newVersion) }
    }
}

/** Declares [pkg], which carries the safe version, in the module's build file. */
class DeclarePackageFix(private val pkg: Package) : QuickFix<CommonProblemDescriptor> {
    override fun getFamilyName(): String = "Declare dependency"

    override fun getName(): String = "Declare ${pkg.searchCoordinates}"

    override fun applyFix(project: Project, descriptor: CommonProblemDescriptor) {
        applyWithProvider(project, descriptor) { provider, module -> provider.declarePackage(module, pkg) }
    }
}

private fun applyWithProvider(project: Project, descriptor: CommonProblemDescriptor, fix: (BuildFileProvider, Module) -> Unit) {
    // The cast throws ClassCastException for any descriptor that is not module-level.
    val module = (descriptor as ModuleProblemDescriptor).module
    // When no provider supports the module nothing is edited, yet the usage event below is still
    // logged.
    BuildFileProvider.EP_NAME.getExtensionList(project).find { it.supports(module) }?.let { fix(it, module) }
    PackageCheckerUsageStat.fixGlobal.log(project)
}
