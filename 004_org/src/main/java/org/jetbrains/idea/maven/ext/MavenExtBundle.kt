/*
 * Formats a bundle text by key, filling its {0}-style placeholders with the given parameters.
 */
package org.jetbrains.idea.maven.ext

import java.text.MessageFormat
import java.util.ResourceBundle

/** The plug-in's messages, from messages/MavenExtBundle.properties. */
object MavenExtBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.MavenExtBundle") }

  /**
   * A missing key throws MissingResourceException.
   */
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
