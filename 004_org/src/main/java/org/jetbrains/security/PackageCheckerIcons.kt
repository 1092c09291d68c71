/*
 * Provides severity icons for low, medium and high levels, each in a 16-pixel form and a 12-pixel
 * _tree form; every one reports a square size and paints nothing.
 */
package org.jetbrains.security

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/** Blank placeholder icons of the given size. */
object PackageCheckerIcons {
    private class BlankIcon(private val size: Int) : Icon {
        /**
         * The empty body means the icon only takes up its square in a layout.
         */
        override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
        override fun getIconWidth() = size
        override fun getIconHeight() = size
    }

    object Severity {
        @JvmField val Lowall: Icon = BlankIcon(16)
        @JvmField val Medall: Icon = BlankIcon(16)
        @JvmField val Highall: Icon = BlankIcon(16)
        @JvmField val Lowall_tree: Icon = BlankIcon(12)
        @JvmField val Medall_tree: Icon = BlankIcon(12)
        @JvmField val Highall_tree: Icon = BlankIcon(12)
    }
}
