/*
 * Singleton Function0 whose invoke forwards to TypeVariance.lambda0, returning its result untyped.
 */
package kotlin.reflect.jvm.internal.impl.types.model

import kotlin.jvm.functions.Function0

internal object TypeVarianceLambda0 : Function0<Any?> {
  override fun invoke(): Any? = TypeVariance.lambda0()
}
