/*
 * Checks that CachedValueProviderAdapter's compute returns whatever result its function builds,
 * here one holding "x", and null when the function returns null.
 */
package org.jetbrains.plugins.groovy.lang.psi.impl

import com.intellij.psi.util.CachedValueProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class CachedValueProviderAdapterTest {
  @Test
  fun `adapter hands on the function's result or null`() {
    assertEquals("x", CachedValueProviderAdapter { CachedValueProvider.Result.create("x") }.compute()!!.value)
    assertNull(CachedValueProviderAdapter { null }.compute())
  }
}
