/*
 * Singleton Function0 whose invoke forwards to ErrorScopeKind.lambda0, returning its result
 * untyped.
 */
package kotlin.reflect.jvm.internal.impl.types.error

import kotlin.jvm.functions.Function0

internal object ErrorScopeKindLambda0 : Function0<Any?> {
  override fun invoke(): Any? = ErrorScopeKind.lambda0()
}
