// Stand-in for the host IDE's read-only HTML text component with a link listener.
package com.intellij.ui.components

import com.intellij.ui.BrowserHyperlinkListener
import java.awt.Font
import javax.swing.JEditorPane
import javax.swing.event.HyperlinkListener

fun htmlComponent(
    text: String = "",
    font: Font? = null,
    hyperlinkListener: HyperlinkListener? = BrowserHyperlinkListener.INSTANCE,
): JEditorPane = JEditorPane("text/html", "").apply {
    isEditable = false
    isOpaque = false
    if (font != null) {
        this.font = font
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true)
    }
    if (hyperlinkListener != null) addHyperlinkListener(hyperlinkListener)
    this.text = text
}
