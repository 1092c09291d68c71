package org.jetbrains.security.inspection

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.api.PackageDeclaration
import org.jetbrains.security.inspection.fix.ChangeVersionLocalQuickFix
import org.jetbrains.security.inspection.fix.ShowVulnerabilityInfoFix
import org.jetbrains.security.package_.Package
import org.jetbrains.security.service.PackageService
import org.jetbrains.security.service.Vulnerable

/**
 * Responsible for generating a list of problems for the given [file].
 * [declaredDependencies] maps packages declared in the file to their declarations.
 */
private class ProblemDescriptorBuilder(
	private val manager: InspectionManager,
	private val file: PsiFile,
	private val declaredDependencies: Map<Package, PackageDeclaration>,
	private val packageService: PackageService
) {

	fun descriptors(
		vulnerablePackages: List<Vulnerable>
	): List<ProblemDescriptor> {
		// we need to determine whether each vulnerable package is directly vulnerable (i.e. if user has declared it) or if
		// vulnerability is introduced by transitive dependencies

		val (directlyVulnerable, vulnerableTransitive) = vulnerablePackages.partition {
			// Only exact keys of declaredDependencies count as direct; every other package goes
			// through the root lookup in nonDeclared.
			declaredDependencies.containsKey(it.pkg)
		}

		return declared(directlyVulnerable) + nonDeclared(vulnerableTransitive)
	}

	private fun declared(
		vulnerablePackages: List<Vulnerable>
	): List<ProblemDescriptor> = vulnerablePackages.map { pkg ->
		val call2action = pkg.vulnerablePackage.callToAction?.newVersion

		var fix: LocalQuickFix? = null
		val declaration = declaredDependencies[pkg.pkg]
		// Falls back to the whole file when the declaration has no PSI element, so the problem is
		// still shown.
		val psiElement = declaration?.psiElement ?: file
		if (call2action != null) {
			// A version change is offered only when a newer version is known; otherwise only the
			// info fix remains.
			fix = ChangeVersionLocalQuickFix(psiElement, call2action.value, pkg.pkg)
		}

		descriptor(pkg.generateInspectionMessage("inspection.template"), fix, pkg.vulnerablePackage, psiElement)
	}

	private fun nonDeclared(
		vulnerablePackages: List<Vulnerable>
	): List<ProblemDescriptor> {
		val roots = packageService.calculateRoots(file, vulnerablePackages.map { it.pkg })

		// if the dependency is not direct, we may report vulnerability for it if there are
		// any declared parent dependencies - i.e. backtrack until the first known dependency and
		// associate vulnerability with it

		val nonDeclared = mutableListOf<VulnerablePackage>()
		val withRoots = mutableListOf<ProblemDescriptor>()

		// Each vulnerable package yields at most one descriptor, attached to the first declared
		// root in the order calculateRoots returns.
		vulnerablePackages.forEach { vulnerablePackage ->
			val declaredRoot = roots.getOrDefault(vulnerablePackage.pkg, emptyList())
				.asSequence()
				.mapNotNull { declaredDependencies[it] }
				.firstOrNull()

			// Packages with no declared ancestor produce no descriptor here.
			val psi = when (val rootPsi = declaredRoot?.psiElement) {
				null -> {
					// no declared packages in chain
					nonDeclared.add(vulnerablePackage.vulnerablePackage)
					return@forEach
				}
				else -> rootPsi
			}

			val text = vulnerablePackage.generateInspectionMessage("inspection.transitive")

			// No version fix here, because the element reported is the root declaration, not the
			// vulnerable package itself.
			withRoots.add(descriptor(text, null, vulnerablePackage.vulnerablePackage, psi))
		}

		return withRoots
	}

	private fun descriptor(
		text: String,
		fix: LocalQuickFix?,
		pkg: VulnerablePackage,
		psi: PsiElement
	): ProblemDescriptor {
		val showQuickFix = ShowVulnerabilityInfoFix(pkg)
		// The version fix, when present, comes first; the info fix is always attached.
		val fixes = when {
			fix != null -> arrayOf(fix, showQuickFix)
			else -> arrayOf<LocalQuickFix>(showQuickFix)
		}

		return manager.createProblemDescriptor(
			psi,
			text,
			true,
			fixes,
			ProblemHighlightType.WARNING
		)
	}
}
