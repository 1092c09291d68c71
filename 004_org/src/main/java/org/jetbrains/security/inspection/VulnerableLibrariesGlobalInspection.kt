package org.jetbrains.security.inspection

import com.intellij.analysis.AnalysisScope
import com.intellij.codeInspection.CommonProblemDescriptor
import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.GlobalInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ModuleProblemDescriptor
import com.intellij.codeInspection.ProblemDescriptionsProcessor
import com.intellij.codeInspection.QuickFix
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.api.PackageDeclaration
import org.jetbrains.security.fus.PackageCheckerUsageStat
import org.jetbrains.security.inspection.fix.ChangeVersionQuickfix
import org.jetbrains.security.inspection.fix.DeclarePackageFix
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.version.SingleVersion
import org.jetbrains.security.service.PackageChecker
import org.jetbrains.security.service.PackageService
import org.jetbrains.security.service.generateInspectionMessage

/**
 * Uses [PackageService] to index data about project's package dependencies
 * and [PackageChecker] to fetch data about vulnerabilities.
 * Then populate problem list for [CommonProblemDescriptor]s.
 * Each [ModuleProblemDescriptor] represents a combination of package name, version and issue.
 *
 * TODO: provide user with list of suggested patch updates
 */
class VulnerableLibrariesGlobalInspection : GlobalInspectionTool() {

	/**
	 * No reference graph is built; results come only from module dependency data.
	 */
	override fun isGraphNeeded() = false

	override fun runInspection(
		scope: AnalysisScope,
		manager: InspectionManager,
		globalContext: GlobalInspectionContext,
		problemDescriptionsProcessor: ProblemDescriptionsProcessor
	) {
		val project = scope.project
		PackageCheckerUsageStat.runGlobalInspection.log(project)

		val packageChecker = PackageChecker.getInstance(project)
		val packageService = PackageService.getInstance(project)
		// process every module

		var problemsCount = 0

		val moduleManager = ModuleManager.getInstance(globalContext.project)

		// All project modules are visited and filtered by scope, so modules outside the scope add
		// nothing to problemsCount.
		for (module in moduleManager.modules) {
			if (scope.containsModule(module)) {
				// collect declared packages - we need them later to create dependency declaration fixes
				val packages = packageService.importedDependencies(module)
				// If a package is declared more than once, associateBy keeps the last declaration.
				val declarations = packageService.declaredDependencies(module).associateBy { it.pkg }

				// then collect vulnerabilities for dependencies imported transitively or declared
				val vulnerablePackages = packageChecker.getVulnerabilities(packages)

				// then convert vulnerable packages to problem descriptors
				val problems = reportProblems(vulnerablePackages, declarations, manager, module)

				// TODO => maybe we should group vulnerabilities by cluster, but in this case we don't have add/remove versions for vulnerable packages (all packages in cluster are vulnerable)
				problemsCount += problems.size

				val refModule = globalContext.refManager.getRefModule(module)
				// Problems are attached to the module as a whole, not to a file or element.
				problemDescriptionsProcessor.addProblemElement(refModule, *problems.toTypedArray())
			}
		}

		PackageCheckerUsageStat.globalInspectionResult.log(project, problemsCount)
	}

	private fun reportProblems(
		vulnerablePackages: List<VulnerablePackage>,
		declarations: Map<Package, PackageDeclaration>,
		manager: InspectionManager,
		module: Module
	): List<CommonProblemDescriptor> = vulnerablePackages.map {
		// Declared packages get a version change; transitive ones get a new declaration at the
		// suggested version instead.
		val managed = declarations.containsKey(it.pkg)

		val call2action = it.callToAction?.newVersion
		var fix: QuickFix<*>? = null
		if (call2action != null) {
			fix = when {
				managed -> ChangeVersionQuickfix(call2action.value, it.pkg)
				// no guarantee that we will be able to declare package in such application
				else -> DeclarePackageFix(it.pkg.copy(version = SingleVersion(call2action.value)))
			}
		}
		// With no suggested version the fix stays null and the problem carries no quick fix.
		manager.createProblemDescriptor(
			it.generateInspectionMessage("inspection.template"),
			module,
			fix
		)
	}
}
