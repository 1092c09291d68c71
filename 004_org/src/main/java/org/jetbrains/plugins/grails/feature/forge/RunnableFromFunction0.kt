/*
 * Adapts a Kotlin lambda to the Runnable interface.
 */
package org.jetbrains.plugins.grails.feature.forge

internal class RunnableFromFunction0(private val function: () -> Any) : Runnable {
  override fun run() {
    // Whatever value the lambda returns is dropped.
    function()
  }
}
