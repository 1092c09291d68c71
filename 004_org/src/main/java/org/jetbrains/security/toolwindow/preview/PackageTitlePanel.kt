/*
 * Builds the header panel for one dependency. It shows a summary line with the package
 * coordinates, source type and status, plus a credit link, and, for vulnerable packages, an
 * upgrade hint whose link copies the safe version to the clipboard. The constructor renders the
 * initial status, and setPackageStatus re-renders both texts later. PackageHtmlRenderer recognizes
 * call-to-action links and extracts their value.
 */
package org.jetbrains.security.toolwindow.preview

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.ui.BrowserHyperlinkListener
import com.intellij.ui.components.htmlComponent
import com.intellij.ui.components.JBPanel
import com.intellij.util.ui.GridBag
import com.intellij.util.ui.JBFont
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.datatransfer.StringSelection
import java.util.Locale
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener
import org.jetbrains.security.service.PackageStatus
import org.jetbrains.security.service.Vulnerable

class PackageTitlePanel(packageStatus: PackageStatus?) : JBPanel<PackageTitlePanel>(GridBagLayout()) {

    private val packageLabel = htmlComponent(text = packageText(packageStatus), font = JBFont.label())
    /**
     * Only activated call-to-action links copy the version; every other event, including hovering
     * over those same links, goes to the browser listener.
     */
    private val call2actionPanel = htmlComponent(
        text = titleText(packageStatus),
        hyperlinkListener = HyperlinkListener { e ->
            if (
                HyperlinkEvent.EventType.ACTIVATED == e.eventType &&
                PackageHtmlRenderer.isCallToActionUrlDescription(e.description)
            ) {
                copySafeVersionToClipboard(e.description)
            } else {
                BrowserHyperlinkListener.INSTANCE.hyperlinkUpdate(e)
            }
        }
    )
    private val copyRightPanel = htmlComponent(
        text = "<html>Results powered by <a href=\"https://checkmarx.com\">Checkmarx</a>  ©</html>"
    )

    init {
        val gridBag = GridBag()
            .setDefaultAnchor(0, GridBagConstraints.WEST)
            .setDefaultAnchor(1, GridBagConstraints.EAST)
            .setDefaultInsets(16, 20, 0, 0)
            .setDefaultFill(GridBagConstraints.HORIZONTAL)

        // Row one puts the label at the start, taking all spare width (weightx 1.0), with the
        // credit at the line end. Row two lets the call-to-action span the full width.
        add(packageLabel, gridBag.nextLine().next().weightx(1.0).anchor(GridBagConstraints.LINE_START))
        add(copyRightPanel, gridBag.next().coverLine().weightx(0.0).anchor(GridBagConstraints.LINE_END))
        add(call2actionPanel, gridBag.nextLine().coverLine())
    }

    fun setPackageStatus(packageStatus: PackageStatus?) {
        // Deferring to the UI thread lets any thread call this, and invalidate marks the panel for
        // relayout after the text sizes change.
        ApplicationManager.getApplication().invokeLater {
            packageLabel.text = packageText(packageStatus)
            call2actionPanel.text = titleText(packageStatus)
            invalidate()
        }
    }

    private fun packageText(pkgStatus: PackageStatus?): String {
        return pkgStatus?.pkg?.let { pkg ->
            val namespace = pkg.namespace ?: ""
            val name = pkg.name
            val version = pkg.version.value
            val type = pkg.type.name
                .let { it.replaceFirstChar(Char::uppercase) }
            // The status word is the runtime class name in lowercase, so a Vulnerable instance
            // reads "vulnerable".
            val status = pkgStatus.javaClass.simpleName.lowercase(Locale.ROOT)
            "<html>Dependency <b>$namespace:$name:$version</b> from <b>$type</b> is $status</html>"
        } ?: "Select dependency on the left to view details"
    }

    private fun titleText(pkgStatus: PackageStatus?): String {
        return if (pkgStatus is Vulnerable) {
            // The version goes into the link's href so the click handler can recover it. A
            // non-vulnerable status or a missing new version yields blank text.
            pkgStatus.vulnerablePackage.callToAction?.newVersion?.value?.let { call2action ->
                "<html>Upgrade to $call2action&nbsp;&nbsp;&nbsp;&nbsp;" +
                    "<a href =\"#copyCall2action$call2action\">Copy safe version to clipboard</a>" +
                    "<br><br></html>"
            } ?: ""
        } else {
            ""
        }
    }

    private fun copySafeVersionToClipboard(urlDescription: String) {
        CopyPasteManager.getInstance().setContents(
            StringSelection(PackageHtmlRenderer.getCallToAction(urlDescription))
        )
    }
}
