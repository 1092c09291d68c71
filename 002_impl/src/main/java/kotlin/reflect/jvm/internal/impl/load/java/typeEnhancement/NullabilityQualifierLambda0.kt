/*
 * Singleton no-argument function whose invoke calls NullabilityQualifier.lambda0 and returns its
 * result as Any?.
 */
package kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement

import kotlin.jvm.functions.Function0

internal object NullabilityQualifierLambda0 : Function0<Any?> {
  override fun invoke(): Any? = NullabilityQualifier.lambda0()
}
