/*
 * Exposes a class-literal annotation argument such as Foo.class, building its referenced type from
 * the node's TYPE child, else its JAVA_CODE_REFERENCE child, else from the whole node.
 */
package org.jetbrains.kotlin.java.direct.model

import com.intellij.java.syntax.element.JavaSyntaxElementType
import org.jetbrains.kotlin.java.direct.resolution.JavaResolutionContext
import org.jetbrains.kotlin.kmp.tree.LightNode
import org.jetbrains.kotlin.kmp.tree.LightSyntaxTree
import org.jetbrains.kotlin.load.java.structure.JavaClassObjectAnnotationArgument
import org.jetbrains.kotlin.load.java.structure.JavaType
import org.jetbrains.kotlin.name.Name

class JavaClassObjectAnnotationArgumentOverAst(
    override val name: Name?,
    private val classObjNode: LightNode,
    private val tree: LightSyntaxTree,
    private val resolutionContext: JavaResolutionContext
) : JavaClassObjectAnnotationArgument {
    /**
     * Re-resolved on each access; nothing is cached between reads.
     */
    override val referencedType: JavaType
        get() {
            // ClassLiteralExpression in light tree has a TYPE child
            val typeNode = tree.findChildByType(classObjNode, JavaSyntaxElementType.TYPE)
                ?: tree.findChildByType(classObjNode, JavaSyntaxElementType.JAVA_CODE_REFERENCE)
            if (typeNode != null) {
                return createJavaType(typeNode, tree, resolutionContext)
            }
            // Fallback when neither child exists: the class literal node itself is treated as the
            // classifier type reference.
            return JavaClassifierTypeOverAst(classObjNode, tree, resolutionContext)
        }
}
