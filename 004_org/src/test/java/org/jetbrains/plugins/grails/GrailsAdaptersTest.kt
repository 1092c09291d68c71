/*
 * Checks the Grails adapters over Kotlin functions: RunnableFromFunction0 turns a no-argument
 * function into a Runnable, and two project-view node filters hand shouldShow to a predicate.
 */
package org.jetbrains.plugins.grails

import com.intellij.psi.PsiFileSystemItem
import org.jetbrains.plugins.grails.feature.forge.RunnableFromFunction0
import org.jetbrains.plugins.grails.projectView.nodes.GrailsPsiDirectoryNodeFilter
import org.jetbrains.plugins.grails.projectView.nodes.OtherGrailsAppSourcesNodeFilter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GrailsAdaptersTest {
  private fun item(name: String) = object : PsiFileSystemItem { override fun getName() = name }

  @Test
  fun `runnable calls the function and lets its exception through`() {
    val calls = mutableListOf<String>()
    // run calls the function once and drops its return value of 42.
    RunnableFromFunction0 { calls.add("run"); 42 }.run()
    assertEquals(listOf("run"), calls)
    val failure = IllegalStateException("boom")
    // The very same exception instance comes out of run, not wrapped.
    assertEquals(failure, assertThrows(IllegalStateException::class.java) { RunnableFromFunction0 { throw failure }.run() })
  }

  @Test
  fun `filters ask the predicate on every call`() {
    var calls = 0
    val predicate = { it: PsiFileSystemItem -> calls++; it.name != "build" }
    for (filter in listOf(GrailsPsiDirectoryNodeFilter(predicate), OtherGrailsAppSourcesNodeFilter(predicate))) {
      assertFalse(filter.shouldShow(item("build")))
      assertTrue(filter.shouldShow(item("src")))
    }
    // Two filters times two items gives 4 calls, so neither filter caches the predicate's answer.
    assertEquals(4, calls)
  }
}
