/*
 * Singleton no-argument function object; each invoke calls the nested
 * TypeCheckerState.LowerCapturedTypePolicy.lambda0 and returns its result.
 */
package kotlin.reflect.jvm.internal.impl.types

import kotlin.jvm.functions.Function0

internal object TypeCheckerStateLowerCapturedTypePolicyLambda0 : Function0<Any?> {
  override fun invoke(): Any? = TypeCheckerState.LowerCapturedTypePolicy.lambda0()
}
