/*
 * Singleton Function0 whose invoke forwards to ErrorTypeKind.lambda0, returning its result
 * untyped.
 */
package kotlin.reflect.jvm.internal.impl.types.error

import kotlin.jvm.functions.Function0

internal object ErrorTypeKindLambda0 : Function0<Any?> {
  override fun invoke(): Any? = ErrorTypeKind.lambda0()
}
