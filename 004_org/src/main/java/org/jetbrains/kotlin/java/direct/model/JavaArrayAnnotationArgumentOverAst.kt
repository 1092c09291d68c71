/*
 * Exposes an array-valued annotation argument, either a brace initializer or an annotation array
 * initializer, by turning each child of the node other than braces and commas into an argument via
 * createAnnotationArgumentFromValue.
 */
package org.jetbrains.kotlin.java.direct.model

import com.intellij.java.syntax.element.JavaSyntaxTokenType
import org.jetbrains.kotlin.java.direct.resolution.JavaResolutionContext
import org.jetbrains.kotlin.kmp.tree.LightNode
import org.jetbrains.kotlin.kmp.tree.LightSyntaxTree
import org.jetbrains.kotlin.load.java.structure.JavaAnnotationArgument
import org.jetbrains.kotlin.load.java.structure.JavaArrayAnnotationArgument
import org.jetbrains.kotlin.name.Name

class JavaArrayAnnotationArgumentOverAst(
    override val name: Name?,
    private val arrayNode: LightNode,
    private val tree: LightSyntaxTree,
    private val resolutionContext: JavaResolutionContext
) : JavaArrayAnnotationArgument {
    /**
     * Rebuilt on every access rather than cached. Elements get a null name, and a nested array
     * child yields a nested JavaArrayAnnotationArgumentOverAst.
     */
    override val elements: List<JavaAnnotationArgument>
        get() = tree.getChildren(arrayNode).filter {
            val t = tree.getType(it)
            t != JavaSyntaxTokenType.LBRACE && t != JavaSyntaxTokenType.RBRACE && t != JavaSyntaxTokenType.COMMA
        }.map { child ->
            createAnnotationArgumentFromValue(null, child, tree, resolutionContext)
        }
}
