package org.jetbrains.security.exceptions

/** The vulnerability database failed to answer. */
class AnalysisException(message: String, cause: Throwable? = null) : Exception(message, cause)
