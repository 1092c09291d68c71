/*
 * Callable predicate object returning true only for IrProperty instances, so null yields false.
 */
package org.jetbrains.kotlinx.serialization.compiler.backend.ir

import org.jetbrains.kotlin.ir.declarations.IrProperty

object IsIrProperty : (Any?) -> Boolean by ({ it is IrProperty })
