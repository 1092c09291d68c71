package org.jetbrains.completion.full.line.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The scope of the plugin's background work; it lives as long as the plugin. */
object FullLineServiceScope {
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  fun fullLinePluginScope(): CoroutineScope = scope
}
