/*
 * Wraps a lambda returning a result of any type so it can serve as a CachedValueProvider<Any>.
 */
package org.jetbrains.plugins.groovy.lang.psi.impl

import com.intellij.psi.util.CachedValueProvider

internal class CachedValueProviderAdapter(
  private val function: () -> CachedValueProvider.Result<*>?,
) : CachedValueProvider<Any> {

  /**
   * Generics are erased at runtime, so the cast hands back the lambda's result object, or null,
   * unchanged.
   */
  @Suppress("UNCHECKED_CAST")  // any `Result<T>` would do
  override fun compute(): CachedValueProvider.Result<Any>? = function() as CachedValueProvider.Result<Any>?
}
