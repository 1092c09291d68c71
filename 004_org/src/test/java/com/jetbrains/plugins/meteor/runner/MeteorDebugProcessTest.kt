package com.jetbrains.plugins.meteor.runner

import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.util.Urls
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.RemoteVmConnection
import org.jetbrains.wip.WipVm
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class MeteorDebugProcessTest {
  private val project = ProjectImpl("app", "/p")
  private val baseUrl = Urls.parse("http://localhost:3000/app/app.js.map")

  /**
   * Both processes share the same project and finder, so each assertion runs against each process.
   */
  private fun processes(finder: DebuggableFileFinder) = listOf(
    MeteorV8DebugProcess({ project }, object : RemoteVmConnection<Vm>() {}, finder, null),
    MeteorWipDebugProcess({ project }, finder, object : RemoteVmConnection<WipVm>() {}))

  @Test
  fun `Meteor sources map to the app's files, others to the default resolver`() {
    for (process in processes(MeteorFileFinder())) {
      val meteor = process.createSourceMapSourceResolver(listOf("meteor://💻app/client/main.js"), null, baseUrl, true, null, false)
      assertEquals(listOf("file:///p/client/main.js"), meteor.canonicalizedUrls.map { it.toExternalForm() })
      val other = process.createSourceMapSourceResolver(listOf("webpack:///x.js", "y.js"), null, baseUrl, true, null, false)
      // Absolute URLs keep their own scheme, while the relative y.js resolves against the map's
      // directory, /app/.
      assertEquals(listOf("webpack:///x.js", "http://localhost:3000/app/y.js"), other.canonicalizedUrls.map { it.toExternalForm() })
    }
  }

  @Test
  fun `a finder that is not Meteor's fails`() {
    for (process in processes(object : DebuggableFileFinder {})) {
      // The expected failure is a ClassCastException thrown to the caller, not an error handled
      // inside the process.
      assertThrows(ClassCastException::class.java) { process.createSourceMapSourceResolver(listOf("x.js"), null, baseUrl, true, null, false) }
    }
  }
}
