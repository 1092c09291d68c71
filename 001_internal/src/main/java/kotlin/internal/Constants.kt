package kotlin.internal

import kotlin.jvm.JvmField

// Sentinel object standing for an absent value
@PublishedApi
@SinceKotlin("2.3")
@ExperimentalStdlibApi
@JvmField
internal val MISSING_VALUE: Any = Any()
