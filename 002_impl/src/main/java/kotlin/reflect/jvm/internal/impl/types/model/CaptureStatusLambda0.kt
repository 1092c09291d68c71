/*
 * Singleton Function0 whose invoke forwards to CaptureStatus.lambda0, returning its result
 * untyped.
 */
package kotlin.reflect.jvm.internal.impl.types.model

import kotlin.jvm.functions.Function0

internal object CaptureStatusLambda0 : Function0<Any?> {
  override fun invoke(): Any? = CaptureStatus.lambda0()
}
