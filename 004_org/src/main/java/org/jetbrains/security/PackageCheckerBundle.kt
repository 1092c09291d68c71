/*
 * Formats messages from the messages.PackageCheckerBundle resource bundle, loaded on first use,
 * through MessageFormat.
 */
package org.jetbrains.security

import java.text.MessageFormat
import java.util.ResourceBundle

object PackageCheckerBundle {
    private val bundle by lazy { ResourceBundle.getBundle("messages.PackageCheckerBundle") }

    fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
