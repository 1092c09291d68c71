/*
 * Tests the async profiler integration against the running JVM. The first test has the run
 * configuration extension add the native agent option to a Java configuration's parameters. It
 * launches a real java -version with that option and reads the JFR dump named by the agent
 * configuration stored on the configuration. It then checks attaching to processes and which
 * configurations are applicable. The second test drives the freeze profiler over a busy loop and
 * checks its snapshot, then its behaviour with profiling switched off and outside internal mode.
 */
package com.intellij.profiler.ultimate.async

import com.intellij.execution.CommonJavaRunConfigurationParameters
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.profiler.ultimate.StartedProfilerProcesses
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase
import com.intellij.profiler.ultimate.async.extractor.AsyncProfilerExtractor
import com.intellij.profiler.ultimate.profilerMessage
import jdk.jfr.consumer.RecordingFile
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class AsyncProfilerTest {
  /**
   * A minimal Java run configuration in a project at /p, used as the profiled target.
   */
  class JavaConfiguration : RunConfigurationBase<Any>(ProjectImpl("p", "/p"), "Main"), CommonJavaRunConfigurationParameters

  @Test
  fun `Java configurations run with the agent and report the profiled process`(@TempDir dir: Path) {
    val extension = AsyncProfilerConfigurationExtension()
    val configuration = JavaConfiguration()
    val params = JavaParameters()
    extension.doUpdateJavaParameters(configuration, AsyncProfilerConfigurationStateBase().apply { snapshotsDirectory = dir.toString() }, params)
    // Exactly one target-dependent parameter is expected, the agent option.
    val agent = params.targetDependentParameters.resolve(null).single()
    // The option must point at the extracted native agent and start CPU sampling immediately.
    assertTrue(agent.startsWith("-agentpath:${AsyncProfilerExtractor.getNativeAgentPath()}=start,event=cpu"), agent)
    val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
    // A real JVM run shows that the agent loads; exit code 0 means the option was accepted.
    assertEquals(0, ProcessBuilder(java, agent, "-version").start().waitFor())
    // doUpdateJavaParameters must have stored the agent configuration under
    // AGENT_CONFIGURATION_KEY, and its dump file is where the run above wrote.
    val dump = Path.of(configuration.getUserData(AGENT_CONFIGURATION_KEY)!!.dumpFile)
    assertTrue(RecordingFile.readAllEvents(dump).isNotEmpty(), "the JVM run with the agent wrote $dump")

    val state = AsyncProfilerConfigurationStateBase()
    val agentConfiguration = configuration.getUserData(AGENT_CONFIGURATION_KEY)!!
    // Attaching to a real OS process registers exactly one started process with the project's
    // StartedProfilerProcesses service.
    extension.attachToProcess(state, agentConfiguration, configuration, OSProcessHandler(ProcessBuilder("true").start(), "true"))
    assertEquals(1, configuration.project.getService(StartedProfilerProcesses::class.java).processes.size)

    val error = assertThrows(ExecutionException::class.java) {
      // A handler that is not an OS process handler cannot be profiled, so attaching fails with
      // the can't-start message.
      extension.attachToProcess(state, agentConfiguration, configuration, object : ProcessHandler() {})
    }
    assertEquals(profilerMessage("profiler.exception.cant.start"), error.message)
    // Gradle run configurations are not applicable, while plain Java ones are.
    assertFalse(extension.isApplicableFor(GradleRunConfiguration(configuration.project, "gradle")))
    assertTrue(extension.isApplicableFor(configuration))
  }

  @Test
  fun `freeze profiler writes a JFR snapshot of a busy thread`(@TempDir dir: Path) {
    // Internal mode and the registry key together enable the freeze profiler.
    System.setProperty("idea.is.internal", "true")
    Registry.get("freeze.reporter.profiling").setValue(true)
    val profiler = AsyncFreezeProfiler()
    profiler.start(dir)
    val end = System.currentTimeMillis() + 1000
    var x = 0.0
    // About one second of CPU-bound work gives the sampler execution samples to record.
    while (System.currentTimeMillis() < end) x += Math.sqrt(x + 1)
    profiler.stop()
    val snapshot = profiler.getAttachments(dir).single()
    // The snapshot is written as snapshot.jfr in the directory passed to start and is marked as
    // included.
    assertEquals(dir.resolve("snapshot.jfr"), snapshot.path)
    assertTrue(snapshot.isIncluded)
    assertTrue(RecordingFile.readAllEvents(snapshot.path).any { it.eventType.name == "jdk.ExecutionSample" })

    Registry.get("freeze.reporter.profiling").setValue(false)
    val off = AsyncFreezeProfiler()
    off.start(dir.resolve("off"))
    off.stop()
    // With the registry key off, start and stop write nothing and no attachment is returned.
    assertEquals(listOf<Any>(), off.getAttachments(dir.resolve("off")))

    System.setProperty("idea.is.internal", "false")
    // Outside internal mode the profiler cannot be created at all.
    assertThrows(ExtensionNotApplicableException::class.java) { AsyncFreezeProfiler() }
  }
}
