/*
 * Singleton no-argument function whose invoke calls ParameterNameRenderingPolicy.lambda0 and
 * returns its result as Any?.
 */
package kotlin.reflect.jvm.internal.impl.renderer

import kotlin.jvm.functions.Function0

internal object ParameterNameRenderingPolicyLambda0 : Function0<Any?> {
  override fun invoke(): Any? = ParameterNameRenderingPolicy.lambda0()
}
