/*
 * Singleton no-argument function whose invoke calls MutabilityQualifier.lambda0 and returns its
 * result as Any?.
 */
package kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement

import kotlin.jvm.functions.Function0

internal object MutabilityQualifierLambda0 : Function0<Any?> {
  override fun invoke(): Any? = MutabilityQualifier.lambda0()
}
