/*
 * Singleton Function0 whose invoke forwards to ErrorEntity.lambda0, returning its result untyped.
 */
package kotlin.reflect.jvm.internal.impl.types.error

import kotlin.jvm.functions.Function0

internal object ErrorEntityLambda0 : Function0<Any?> {
  override fun invoke(): Any? = ErrorEntity.lambda0()
}
