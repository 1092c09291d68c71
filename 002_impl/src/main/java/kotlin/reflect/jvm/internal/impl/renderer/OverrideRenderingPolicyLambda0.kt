/*
 * Singleton Function0 whose invoke forwards to OverrideRenderingPolicy.lambda0, returning its
 * result untyped.
 */
package kotlin.reflect.jvm.internal.impl.renderer

import kotlin.jvm.functions.Function0

internal object OverrideRenderingPolicyLambda0 : Function0<Any?> {
  override fun invoke(): Any? = OverrideRenderingPolicy.lambda0()
}
