package com.intellij.profiler.ultimate.async.extractor

import com.intellij.openapi.diagnostic.logger
import one.profiler.AsyncProfiler
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.io.path.Path
import kotlin.io.path.exists
import kotlin.io.path.fileSize

/** Extracts async-profiler's native library for this machine from its jar and loads it. */
object AsyncProfilerExtractor {
  private const val LIBRARY = "libasyncProfiler.so"
  private val LOG = logger<AsyncProfilerExtractor>()

  private val profiler: AsyncProfiler? by lazy {
    try {
      AsyncProfiler.getInstance(getNativeAgentPath())
    }
    catch (e: Throwable) {
      LOG.warn("async-profiler is not available", e)
      null
    }
  }

  /** The folder of the jar's library for this OS and architecture; null where none is shipped. */
  fun platformTag(): String? {
    val os = System.getProperty("os.name").lowercase()
    val arch = System.getProperty("os.arch")
    return when {
      os.startsWith("mac") -> "macos"
      !os.startsWith("linux") -> null
      arch == "amd64" || arch == "x86_64" -> "linux-x64"
      arch == "aarch64" || arch == "arm64" -> "linux-arm64"
      else -> null
    }
  }

  private val extractedLibrary: String by lazy(::extract)

  /** The absolute path of the extracted library, kept in the temp folder and reused while it is unchanged. */
  fun getNativeAgentPath(): String = extractedLibrary

  private fun extract(): String {
    val tag = platformTag() ?: throw IllegalStateException("async-profiler has no library for this platform")
    val bytes = AsyncProfiler::class.java.getResourceAsStream("/$tag/$LIBRARY")?.use { it.readBytes() }
                ?: throw IllegalStateException("$tag/$LIBRARY is missing from the async-profiler jar")
    val target = Path(System.getProperty("java.io.tmpdir"), "async-profiler", tag, LIBRARY).toAbsolutePath()
    if (!target.exists() || target.fileSize() != bytes.size.toLong()) {
      Files.createDirectories(target.parent)
      val temp = Files.createTempFile(target.parent, LIBRARY, ".tmp")
      Files.write(temp, bytes)
      Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
    }
    return target.toString()
  }

  /** The loaded profiler, or null where the library cannot be had or loaded. */
  fun getAsyncProfiler(): AsyncProfiler? = profiler
}
