package org.jetbrains.security.inspection

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.apiUsage.ApiUsageProcessor
import com.intellij.ide.actions.QualifiedNameProviderUtil
import com.intellij.openapi.module.ModuleUtil
import com.intellij.psi.PsiCompiledElement
import com.intellij.psi.PsiModifierListOwner
import org.jetbrains.security.service.VulnerableApiService
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression

/**
 * Basically we may find all vulnerable APIs in all versions of all packages
 * and then if [target] is explicitly listed in the vulnerable API database,
 * we can warn user about it.
 *
 * Though it IS in vulnerable API DB. So if different versions of package introduce different vuln APIs and they intersect...
 *
 * TODO: define scenario on this class use
 *
 * TODO: implement as a local inspection
 */
class VulnerableApiUsageProcessor(
	private val holder: ProblemsHolder
) : ApiUsageProcessor {

	override fun processReference(
		sourceNode: UElement,
		target: PsiModifierListOwner,
		qualifier: UExpression?
	) {
		// TODO: consider qualifier?

		if (target !is PsiCompiledElement) return // we only need to report library API usage
		val sourcePsi = sourceNode.sourcePsi ?: return
		// The vulnerable API service is per module, so references outside any module are ignored.
		val module = ModuleUtil.findModuleForPsiElement(sourcePsi) ?: return
		val service = VulnerableApiService.getInstance(module)

		// we may find vulnerable API records only if API is compiled, thus we have access to its FQ name
		val qualifiedName = QualifiedNameProviderUtil.getQualifiedName(target) ?: return

		// Each matching record becomes its own line in the message, as "cve title".
		val (isVulnerable, vulns) = service.isVulnerable(qualifiedName)
		if (isVulnerable) {
			holder.registerProblem(
				sourcePsi,
				"Vulnerable API usage\n${vulns.joinToString("\n") { "${it.cve} ${it.title}" }}",
			)
		}
	}
}
