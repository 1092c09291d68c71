/*
 * Represents a Java array type over a syntax node, where the component type and any type
 * annotations are supplied by the caller rather than read from the node; annotations default to
 * empty.
 */
package org.jetbrains.kotlin.java.direct.model

import org.jetbrains.kotlin.java.direct.resolution.JavaResolutionContext
import org.jetbrains.kotlin.kmp.tree.LightNode
import org.jetbrains.kotlin.kmp.tree.LightSyntaxTree
import org.jetbrains.kotlin.load.java.structure.JavaAnnotation
import org.jetbrains.kotlin.load.java.structure.JavaArrayType
import org.jetbrains.kotlin.load.java.structure.JavaType

class JavaArrayTypeOverAst(
    node: LightNode,
    tree: LightSyntaxTree,
    resolutionContext: JavaResolutionContext,
    override val componentType: JavaType,
    override val annotations: Collection<JavaAnnotation> = emptyList()
) : JavaTypeOverAst(node, tree, resolutionContext), JavaArrayType
