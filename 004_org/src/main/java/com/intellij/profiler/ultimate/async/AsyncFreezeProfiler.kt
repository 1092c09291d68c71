/*
 * Runs async-profiler as a freeze profiler: start writes a JFR recording into the given directory,
 * stop ends it with a 10-second limit, and getAttachments returns that recording when it is big
 * enough. The expected order is start(dir), then stop(), then getAttachments on the same
 * directory, since the snapshot is found only by its fixed name. The disabledOnError flag is set
 * when start throws or stop times out. Once set, it turns later start and stop calls into no-ops
 * and suppresses attachments for this instance. Construction throws
 * ExtensionNotApplicableException unless the IDE is EAP or internal and not running from sources.
 */
package com.intellij.profiler.ultimate.async

import com.intellij.diagnostic.FreezeProfiler
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.openapi.util.registry.Registry
import com.intellij.profiler.ultimate.async.extractor.AsyncProfilerExtractor
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import one.profiler.AsyncProfiler
import org.jetbrains.concurrency.runAsync

private const val SNAPSHOT_FILE_NAME = "snapshot.jfr"

private val LOG: Logger get() = Logger.getInstance(AsyncFreezeProfiler::class.java)

internal class AsyncFreezeProfiler : FreezeProfiler {

  private var DEBUG = false

  private val profiler: AsyncProfiler? by lazy(AsyncProfilerExtractor::getAsyncProfiler)

  private val event: String by lazy {
    // On Linux a failed cpu check falls back to itimer; because checkCpuEventAvailable treats a
    // null profiler as available, the cpu event is kept in that case.
    if (SystemInfoRt.isLinux && !checkCpuEventAvailable()) "itimer"
    else "cpu"
  }

  private var disabledOnError = false

  init {
    if (!DEBUG) {
      val app = ApplicationManager.getApplication()
      if (PluginManagerCore.isRunningFromSources() || !app.isEAP && !app.isInternal) {
        throw ExtensionNotApplicableException.create() // no profiler for users
      }
    }
  }

  private fun createSnapshotAttachment(file: Path): Attachment {
    return Attachment(SNAPSHOT_FILE_NAME, file, "CPU Profiler snapshot").apply {
      isIncluded = true
    }
  }

  override fun start(dir: Path) {
    if (disabled()) return
    var cmd: String? = null
    try {
      // The registry key switches to wall-clock sampling, overriding the detected event.
      val eventAdjusted = if (Registry.`is`("freeze.reporter.profiling.all.threads")) "wall" else event
      // For example, dir /tmp/r gives file=/tmp/r/snapshot.jfr, with a sample every 10 ms and a
      // JFR chunk every 10 s; cmd is declared outside try so the warning can print it.
      cmd = "start,interval=10ms,event=${eventAdjusted},jfr,chunktime=10s,jfrsync=default,file=${dir.resolve(SNAPSHOT_FILE_NAME)}"
      profiler?.execute(cmd)
    }
    catch (e: Exception) {
      LOG.warn(""""
        |Error starting async-profiler: $cmd
        |Async-profiler path: ${AsyncProfilerExtractor.getNativeAgentPath()}
      """.trimMargin(), e)
      // After a failed start, later stop calls and attachment lookups are skipped.
      disabledOnError = true
    }
  }

  override fun stop() {
    if (disabled()) return
    try {
      // Stopping runs on another thread so a stuck native stop holds the caller for at most 10
      // seconds before the timeout path disables the profiler.
      runAsync {
        profiler?.stop()
      }.blockingGet(10, TimeUnit.SECONDS)
    }
    catch (ignored: TimeoutException) {
      LOG.error("Timeout while stopping freeze profiler")
      disabledOnError = true
    }
    catch (e: Exception) {
    }
  }


  private fun checkCpuEventAvailable(): Boolean {
    return try {
      // Output containing "OK" means cpu is usable, a null profiler counts as usable, and any
      // exception counts as unusable.
      profiler?.execute("check,event=cpu")?.contains("OK") ?: true
    }
    catch (e: Exception) {
      LOG.warn(e)
      false
    }
  }

  override fun getAttachments(reportDir: Path): List<Attachment> {
    if (!disabledOnError) {
      val snapshot = reportDir.resolve(SNAPSHOT_FILE_NAME)
      if (Files.exists(snapshot) && Files.size(snapshot) > 16) {
        // if the file is too small then there is not enough profiling data
        return listOf(createSnapshotAttachment(snapshot))
      }
    }
    return emptyList()
  }

  private fun disabled(): Boolean {
    // Profiling needs the freeze.reporter.profiling key, which defaults to false, and no earlier
    // error.
    return disabledOnError || !Registry.`is`("freeze.reporter.profiling", false)
  }
}
