package com.jetbrains.plugins.meteor.runner

import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.openapi.project.Project
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.sourcemap.SourceResolver

/**
 * Maps the source URLs Meteor writes into its source maps, such as meteor://💻app/client/main.js,
 * to the files of the app under the project's base folder.
 */
class MeteorFileFinder : DebuggableFileFinder {
  /**
   * A resolver that maps each Meteor source URL to its app file; null when no URL is Meteor's, so
   * that the caller uses its default.
   */
  fun createMeteorSourceMapSourceResolver(sourceUrls: List<String>, sourceContents: List<String>?, baseUrl: Url,
                                          script: Script?, project: Project): SourceResolver? {
    if (sourceUrls.none { appRelativePath(it) != null }) return null
    val urls = sourceUrls.map { url ->
      val path = appRelativePath(url)
      if (path == null) Urls.parse(url) else Urls.newLocalFileUrl("${project.basePath}/$path")
    }
    return SourceResolver(sourceUrls, urls)
  }

  private fun appRelativePath(url: String): String? = METEOR_APP_URL.matchEntire(url)?.groupValues?.get(1)

  private companion object {
    val METEOR_APP_URL = Regex("""meteor://[^/]*app/(.+)""")
  }
}
