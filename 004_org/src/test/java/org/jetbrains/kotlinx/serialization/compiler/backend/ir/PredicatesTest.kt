/*
 * Checks that IsIrProperty and IsClassDescriptor, applied as functions over nullable values,
 * return true only for an instance of their own type, and false for the other type, a string and
 * null.
 */
package org.jetbrains.kotlinx.serialization.compiler.backend.ir

import org.jetbrains.kotlin.descriptors.ClassDescriptor
import org.jetbrains.kotlin.ir.declarations.IrProperty
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PredicatesTest {
  @Test
  fun `predicates accept their own type only`() {
    val property = object : IrProperty {}
    val descriptor = object : ClassDescriptor {}
    assertEquals(listOf(true, false, false, false), listOf(property, descriptor, "x", null).map(IsIrProperty))
    assertEquals(listOf(false, true, false, false), listOf(property, descriptor, "x", null).map(IsClassDescriptor))
  }
}
