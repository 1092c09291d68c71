// Stand-in for the host IDE's freeze-profiler extension point: profiles the IDE while it is frozen.
package com.intellij.diagnostic

import com.intellij.openapi.diagnostic.Attachment
import java.nio.file.Path

interface FreezeProfiler {
  fun start(dir: Path)
  fun stop()
  fun getAttachments(reportDir: Path): List<Attachment>
}
