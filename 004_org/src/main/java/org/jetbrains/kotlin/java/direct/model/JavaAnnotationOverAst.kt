package org.jetbrains.kotlin.java.direct.model

import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import org.jetbrains.kotlin.java.direct.resolution.JavaResolutionContext
import org.jetbrains.kotlin.java.direct.resolution.resolveConstFieldValue
import org.jetbrains.kotlin.java.direct.resolution.resolveExternalFieldValue
import org.jetbrains.kotlin.java.direct.util.ConstantEvaluator
import org.jetbrains.kotlin.java.direct.util.JavaLiteralParser
import org.jetbrains.kotlin.kmp.tree.LightNode
import org.jetbrains.kotlin.kmp.tree.LightSyntaxTree
import org.jetbrains.kotlin.load.java.structure.JavaAnnotationArgument
import org.jetbrains.kotlin.name.Name

/**
 * The name is null when the pair has no IDENTIFIER child, i.e. a value given without "name =".
 */
private fun createAnnotationArgument(nameValuePair: LightNode, tree: LightSyntaxTree, resolutionContext: JavaResolutionContext): JavaAnnotationArgument {
    val nameNode = tree.findChildByType(nameValuePair, JavaSyntaxTokenType.IDENTIFIER)
    val name = if (nameNode != null) Name.identifier(tree.getText(nameNode).toString()) else null

    // The value may be:
    //   - a single expression child (literal, reference, annotation, etc.)
    //   - wrapped in an ANNOTATION_ARRAY_INITIALIZER for array defaults
    // Skip the IDENTIFIER (param name) and EQ tokens, then pick the first expression-like child
    val valueChild = tree.getChildren(nameValuePair).firstOrNull { child ->
        val t = tree.getType(child)
        // Only the name token and the equals sign are skipped, so the first remaining child is
        // taken as the value, whatever its type.
        t != JavaSyntaxTokenType.IDENTIFIER && t != JavaSyntaxTokenType.EQ
    }

    return createAnnotationArgumentFromValue(name, valueChild, tree, resolutionContext)
}

/**
 * Creates a JavaAnnotationArgument from an expression AST node.
 * Also used for the elements of array arguments.
 */
fun createAnnotationArgumentFromValue(name: Name?, valueChild: LightNode?, tree: LightSyntaxTree, resolutionContext: JavaResolutionContext): JavaAnnotationArgument {
    // A pair with no value child still yields an argument, keeping its name but carrying no value.
    if (valueChild == null) return JavaUnknownAnnotationArgumentOverAst(name)

    val type = tree.getType(valueChild)
    return when {
        type == JavaSyntaxElementType.LITERAL_EXPRESSION -> {
            val value = JavaLiteralParser.evaluateLiteral(valueChild, tree)
            JavaLiteralAnnotationArgumentOverAst(name, value)
        }

        type == JavaSyntaxElementType.ARRAY_INITIALIZER_EXPRESSION ||
                type == JavaSyntaxElementType.ANNOTATION_ARRAY_INITIALIZER -> {
            JavaArrayAnnotationArgumentOverAst(name, valueChild, tree, resolutionContext)
        }

        type == JavaSyntaxElementType.REFERENCE_EXPRESSION -> {
            // Built first only to get the qualifying class and entry name. It is returned
            // unchanged only when neither lookup below produces a value.
            val enumArg = JavaEnumValueAnnotationArgumentOverAst(name, valueChild, tree, resolutionContext)
            val classId = enumArg.enumClassId
            // A reference that resolves to a const field value is a constant;
            // otherwise it is treated as an enum entry reference
            val constVal = if (classId != null) {
                // The const field lookup runs before the enum reading, so a reference to a
                // constant field becomes a literal rather than an enum entry.
                resolveConstFieldValue(resolutionContext, classId, enumArg.entryName)
            } else null
            if (constVal != null) {
                JavaLiteralAnnotationArgumentOverAst(name, constVal)
            } else {
                // Fallback: try compile-time constant evaluation of the reference
                val evaluated = ConstantEvaluator(tree, resolutionContext).evaluate(valueChild)
                // A null result here means the reference is kept as an enum entry.
                if (evaluated != null) {
                    JavaLiteralAnnotationArgumentOverAst(name, evaluated)
                } else {
                    enumArg
                }
            }
        }

        type == JavaSyntaxElementType.CLASS_OBJECT_ACCESS_EXPRESSION -> {
            JavaClassObjectAnnotationArgumentOverAst(name, valueChild, tree, resolutionContext)
        }

        type == JavaSyntaxElementType.ANNOTATION -> {
            JavaAnnotationAsAnnotationArgumentOverAst(name, valueChild, tree, resolutionContext)
        }

        // Compile-time constant expressions: binary, prefix, parenthesized, etc.
        // These need ConstantEvaluator to produce a literal value (e.g. -1, (1 << 3), (16/2))
        type == JavaSyntaxElementType.PREFIX_EXPRESSION ||
        type == JavaSyntaxElementType.BINARY_EXPRESSION ||
        type == JavaSyntaxElementType.POLYADIC_EXPRESSION ||
        type == JavaSyntaxElementType.PARENTH_EXPRESSION ||
        type == JavaSyntaxElementType.TYPE_CAST_EXPRESSION -> {
            // Unlike the reference branch, this evaluator is given a callback that resolves
            // qualified accesses to other classes' fields.
            val evaluated = annotationConstantEvaluator(tree, resolutionContext).evaluate(valueChild)
            JavaLiteralAnnotationArgumentOverAst(name, evaluated)
        }

        else -> {
            // Unsupported expression forms keep the name but carry no value.
            JavaUnknownAnnotationArgumentOverAst(name)
        }
    }
}

/**
 * Creates a ConstantEvaluator wired to a JavaResolutionContext so that
 * external accesses (e.g. Bar.FOO) can be resolved through it.
 */
private fun annotationConstantEvaluator(tree: LightSyntaxTree, resolutionContext: JavaResolutionContext): ConstantEvaluator =
    ConstantEvaluator(tree, resolutionContext) { classQualifier, fieldName ->
        resolveExternalFieldValue(resolutionContext, classQualifier, fieldName)
    }
