package com.intellij.profiler.ultimate

import java.text.MessageFormat
import java.util.ResourceBundle

private const val BUNDLE = "messages.ProfilerBundle"

/** The profiler's text of [key] from messages/ProfilerBundle.properties, with [params] filled in. */
fun profilerMessage(key: String, vararg params: Any): String =
  MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), *params)
