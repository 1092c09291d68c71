/*
 * Singleton Function0 whose invoke forwards to RenderingFormat.lambda0, returning its result
 * untyped.
 */
package kotlin.reflect.jvm.internal.impl.renderer

import kotlin.jvm.functions.Function0

internal object RenderingFormatLambda0 : Function0<Any?> {
  override fun invoke(): Any? = RenderingFormat.lambda0()
}
