/*
 * Updates a dependency through the standard Gradle modificator and, when the build model still
 * shows the dependency unchanged, falls back to editing the Groovy PSI directly. The build model
 * is searched before and after the standard update by matching group, name, version and
 * configuration against the old descriptor, and equal specs mean nothing changed. The fallback
 * handles only Groovy elements and fails with an error for any other kind.
 */
package org.jetbrains.security.extension.gradle.workaround

import com.android.tools.idea.gradle.dsl.api.GradleBuildModel
import com.android.tools.idea.gradle.dsl.api.ProjectBuildModel
import com.android.tools.idea.gradle.dsl.api.dependencies.ArtifactDependencyModel
import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.gradle.dsl.GradleDependencyModificator
import org.jetbrains.plugins.gradle.util.GradleBundle
import org.jetbrains.plugins.groovy.lang.psi.GroovyPsiElement
import org.jetbrains.security.toPackage

class GradleDependencyModificatorPatched(private val project: Project): DependencyModificator {
    override fun updateDependency(module: Module, oldDescriptor: UnifiedDependency, newDescriptor: UnifiedDependency) {
        // A dependency that cannot be matched is logged and skipped without any change.
        val artifactModel = getArtifactModel(module, oldDescriptor) ?: run {
            logger<GradleDependencyModificator>().warn(
                "Unable to update dependency '$oldDescriptor': not found in module ${module.name}"
            )
            return
        }
        GradleDependencyModificator(project).updateDependency(module, oldDescriptor, newDescriptor)
        // The dependency is still found under its old coordinates when the standard modificator left it unchanged
        val newModel = getArtifactModel(module, oldDescriptor)
        // A null newModel means the old coordinates are gone, so the update counts as done; the
        // fallback runs only when the same spec is still found.
        if (newModel?.spec == artifactModel.spec) {
            logger<GradleDependencyModificatorPatched>().warn(
                "Dependency wasn't updated"
            )
            updatePsi(artifactModel.representativeContainedPsiElement ?: error("Could not update model without psi"), oldDescriptor, newDescriptor)
        }
    }

    private fun updatePsi(psiElement: PsiElement, oldDescriptor: UnifiedDependency, newDescriptor: UnifiedDependency) {
        when (psiElement) {
            is GroovyPsiElement -> {
                // The non-null assertion throws when toPackage returns null.
                val pkg = newDescriptor.toPackage()!!
                val fixer = GradleGroovyVulnerablePackageFix(pkg)
                fixer.doFix(psiElement)
            }
            else -> error("Unknown PsiElement: $psiElement")
        }
    }

    private fun getArtifactModel(module: Module, oldDescriptor: UnifiedDependency): ArtifactDependencyModel? {
        val moduleBuildModel: GradleBuildModel = ProjectBuildModel.get(module.project).getModuleBuildModel(module) ?: let {
            throwFailToModify(module)
        }
        // Returns the first artifact whose group, name, version and configuration all equal the
        // old descriptor, or null when none match.
        return moduleBuildModel.dependencies().artifacts().firstOrNull {
            it.group().valueAsString() == oldDescriptor.coordinates.groupId &&
                    it.name().valueAsString() == oldDescriptor.coordinates.artifactId &&
                    it.version().valueAsString() == oldDescriptor.coordinates.version &&
                    it.configurationName() == oldDescriptor.scope
        }
    }

    private fun throwFailToModify(module: Module): Nothing = error(GradleBundle.message("gradle.dsl.model.fail.to.build", module.name))
}
