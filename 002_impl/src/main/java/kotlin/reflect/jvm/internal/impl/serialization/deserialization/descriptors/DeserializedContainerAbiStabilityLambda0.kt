/*
 * Singleton no-argument function object; each invoke calls
 * DeserializedContainerAbiStability.lambda0 and passes its result back as Any?.
 */
package kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors

import kotlin.jvm.functions.Function0

internal object DeserializedContainerAbiStabilityLambda0 : Function0<Any?> {
  override fun invoke(): Any? = DeserializedContainerAbiStability.lambda0()
}
