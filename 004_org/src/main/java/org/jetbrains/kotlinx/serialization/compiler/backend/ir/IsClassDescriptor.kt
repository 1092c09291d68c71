/*
 * Singleton predicate, callable like a function: true only for ClassDescriptor instances; null
 * gives false.
 */
package org.jetbrains.kotlinx.serialization.compiler.backend.ir

import org.jetbrains.kotlin.descriptors.ClassDescriptor

object IsClassDescriptor : (Any?) -> Boolean by ({ it is ClassDescriptor })
