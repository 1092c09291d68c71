/*
 * Resolves one vulnerable path to a qualified name inside its library's scope and adds it, paired
 * with the path's vulnerabilities, to the shared set. First it reduces the path's class text to a
 * short name and looks up matching classes in the library's scope. When a function name is given,
 * it parses a method signature and matches it against the class. The method's qualified name wins,
 * and otherwise the class's own qualified name is recorded. A signature that fails to parse is
 * logged rather than propagated.
 */
package org.jetbrains.security.service

import com.intellij.ide.actions.QualifiedNameProviderUtil
import com.intellij.openapi.module.impl.scopes.LibraryScope
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.PsiJavaParserFacadeImpl
import com.intellij.psi.impl.PsiShortNamesCacheImpl
import com.intellij.util.IncorrectOperationException
import kotlin.coroutines.Continuation
import org.jetbrains.security.problems.vulnerabilities.VulnerablePath

internal class BindToFqnLambda(
    private val path: VulnerablePath,
    private val vulnerabilityList: List<Vulnerability>,
    private val vulnerableQualifiedNames: MutableSet<VulnerableQualifiedName>,
    private val service: VulnerableApiService,
    private val libraryVulnerablePaths: LibraryVulnerablePaths,
    private val continuation: Continuation<*>,
    private val project: Project,
) : Function0<Unit> {
    override fun invoke() {
        try {
            // Strip the declaration keywords and keep the first token as the short class name
            val className = path.`class`
                .replace("public class", "")
                .replace("private class", "")
                .replaceFirst("class ", "")
                .trim().split(" ").first()
            // For example "public class Foo extends Bar" becomes "Foo", which is looked up only
            // within the library's scope.
            val classes = PsiShortNamesCacheImpl.getInstance(project).getClassesByName(
                className,
                LibraryScope(project, libraryVulnerablePaths.lib)
            )
            // With no matching class, nothing is recorded for this path.
            val clazz = classes.firstOrNull() ?: return

            if (path.functionName.isNotBlank()) {
                val method = PsiJavaParserFacadeImpl(project)
                    .createMethodFromText("${path.functionModifier} ${path.functionName} ${path.functionParams}", null)
                // Passing true also searches methods inherited from superclasses.
                val clazzMethod = clazz.findMethodBySignature(method, true)
                if (clazzMethod != null) {
                    val qualifiedName = QualifiedNameProviderUtil.getQualifiedName(clazzMethod)
                    if (qualifiedName != null) {
                        vulnerableQualifiedNames.add(VulnerableQualifiedName(qualifiedName, vulnerabilityList))
                        // Returning here keeps the class-level name from being added as well.
                        return
                    }
                }
            }
            QualifiedNameProviderUtil.getQualifiedName(clazz)?.also {
                vulnerableQualifiedNames.add(
                    VulnerableQualifiedName(
                        it,
                        vulnerabilityList
                    )
                )
            }
        } catch (e: IncorrectOperationException) {
            // Malformed method text lands here, so one bad path doesn't abort the others.
            service.logger.warn("Processing $path", e)
        }
    }
}
