// Stand-in for the SARIF reader of the code-quality tool: reads a .sarif JSON file with gson.
package com.jetbrains.qodana.sarif

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jetbrains.qodana.sarif.model.SarifReport
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

object SarifUtil {
  @JvmStatic
  @Throws(IOException::class)
  fun readReport(path: Path): SarifReport = try {
    Files.newBufferedReader(path).use { Gson().fromJson(it, SarifReport::class.java) } ?: throw IOException("$path is empty")
  }
  catch (e: JsonParseException) {
    throw IOException("$path is not a SARIF report: ${e.message}", e)
  }
}
