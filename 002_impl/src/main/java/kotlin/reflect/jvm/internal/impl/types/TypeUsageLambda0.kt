/*
 * Singleton Function0 whose invoke forwards to TypeUsage.lambda0, returning its result untyped.
 */
package kotlin.reflect.jvm.internal.impl.types

import kotlin.jvm.functions.Function0

internal object TypeUsageLambda0 : Function0<Any?> {
  override fun invoke(): Any? = TypeUsage.lambda0()
}
