// Stand-in for the host IDE's tool window: its tabs and whether it was activated.
package com.intellij.openapi.wm

import com.intellij.ui.content.ContentManager

class ToolWindow(val id: String) {
  val contentManager = ContentManager()
  var isActive = false
    private set

  fun activate(runnable: Runnable?) {
    isActive = true
    runnable?.run()
  }
}
