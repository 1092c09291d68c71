/*
 * Singleton no-argument function whose invoke calls TypeComponentPosition.lambda0 and returns its
 * result as Any?.
 */
package kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement

import kotlin.jvm.functions.Function0

internal object TypeComponentPositionLambda0 : Function0<Any?> {
  override fun invoke(): Any? = TypeComponentPosition.lambda0()
}
