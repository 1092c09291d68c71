/*
 * Singleton Function0 whose invoke forwards to DescriptorRendererModifier.lambda0, returning its
 * result untyped.
 */
package kotlin.reflect.jvm.internal.impl.renderer

import kotlin.jvm.functions.Function0

internal object DescriptorRendererModifierLambda0 : Function0<Any?> {
  override fun invoke(): Any? = DescriptorRendererModifier.lambda0()
}
