package org.jetbrains.completion.full.line.hardware

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.util.ExecUtil

/**
 * The CPU features of a Windows machine as "flags: f1,f2,...", or null when they cannot be found.
 * They are read once, on first use, from the .NET runtime through PowerShell.
 */
class CpuDetector {
  val cpuInfo: String? by lazy {
    val script = FEATURES.joinToString(";") { "if ([System.Runtime.Intrinsics.X86.$it]::IsSupported) { '$it' }" }
    runCatching { ExecUtil.execAndGetOutput(GeneralCommandLine("powershell", "-NoProfile", "-Command", script)) }
      .getOrNull()
      ?.takeIf { it.exitCode == 0 }
      ?.let { output -> output.stdout.lines().filter { it.isNotBlank() } }
      ?.takeIf { it.isNotEmpty() }
      ?.joinToString(",", prefix = "flags: ")
  }

  private companion object {
    val FEATURES = listOf("Sse2", "Sse42", "Avx", "Avx2", "Fma")
  }
}
