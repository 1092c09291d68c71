// Stand-in for the host IDE's tabs of a tool window.
package com.intellij.ui.content

class Content(val displayName: String)

class ContentManager {
  val contents: MutableList<Content> = mutableListOf()
  var selected: Content? = null
    private set

  fun getContent(index: Int): Content? = contents.getOrNull(index)

  fun setSelectedContent(content: Content) {
    selected = content
  }
}
