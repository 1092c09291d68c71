/*
 * Singleton Function0 whose invoke forwards to DeprecationLevelValue.lambda0, returning its result
 * untyped.
 */
package kotlin.reflect.jvm.internal.impl.resolve.deprecation

import kotlin.jvm.functions.Function0

internal object DeprecationLevelValueLambda0 : Function0<Any?> {
  override fun invoke(): Any? = DeprecationLevelValue.lambda0()
}
