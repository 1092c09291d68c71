/*
 * Rewrites the version of a Groovy dependency declaration in place, choosing the edit by the kind
 * of PSI element: a compound string is replaced whole, a named-argument list gets a new version
 * argument, and a plain literal is parsed and patched. Other element kinds are left untouched.
 */
package org.jetbrains.security.extension.gradle.workaround

import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.groovy.codeInspection.GrInspectionUtil
import org.jetbrains.plugins.groovy.lang.psi.api.statements.arguments.GrArgumentList
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.literals.GrLiteralContainer
import org.jetbrains.plugins.groovy.lang.psi.impl.statements.expressions.literals.GrStringImpl
import org.jetbrains.security.package_.Package

class GradleGroovyVulnerablePackageFix(private val pkg: Package) {

    fun doFix(psiElement: PsiElement) {
        when (psiElement) {
            is GrStringImpl -> fixGCompoundString(psiElement)
            is GrArgumentList -> fixGrArgumentList(psiElement)
            is GrLiteralContainer -> fixLiteral(psiElement)
        }
    }

    private fun fixGCompoundString(element: GrStringImpl) {
        GrInspectionUtil.replaceExpression(
            element, "\"" + pkg.namespace + ":" + pkg.name + ":" + pkg.version + "\""
        )
    }

    private fun fixGrArgumentList(grArgumentList: GrArgumentList) {
        // Without a 'version' named argument the list is left as is.
        val versionLiteral = grArgumentList.findNamedArgument(GradleCommonUtils.GRADLE_VERSION_ARGUMENT)?.expression ?: return
        GrInspectionUtil.replaceExpression(
            versionLiteral, "'" + pkg.version + "'"
        )
    }

    private fun fixLiteral(grLiteral: GrLiteralContainer) {
        // Failures such as a non-string literal value are swallowed, leaving the literal
        // unchanged; for example, 'g:a:1.0' becomes 'g:a:' followed by the new version.
        kotlin.runCatching {
            val dependencyNotation = grLiteral.value as String
            val newDependencyNotation = patchDependencyNotation(dependencyNotation, pkg.version.value)
            ElementManipulators.handleContentChange(grLiteral, newDependencyNotation)
        }
    }
}
