/*
 * Singleton Function0 whose invoke forwards to State.lambda0, returning its result untyped.
 */
package kotlin.reflect.jvm.internal.impl.name

import kotlin.jvm.functions.Function0

internal object StateLambda0 : Function0<Any?> {
  override fun invoke(): Any? = State.lambda0()
}
