/*
 * Shows the security status of the selected package in a tool window: a title on top and, for a
 * vulnerable package, a vertical list of vulnerability panels below it. The selection flow is
 * combined with the checker service's status map into one state flow that lives in the panel's own
 * coroutine scope. Each new value clears the list, updates the title and, when the status is
 * `Vulnerable`, adds one panel per vulnerability on the UI thread, then scrolls back to the top.
 * Disposing the panel cancels its scope, which stops all of this work.
 */
package org.jetbrains.security.toolwindow.preview

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.AppUIExecutor
import com.intellij.openapi.application.impl.coroutineDispatchingContext
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Rectangle
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.Scrollable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import org.jetbrains.security.package_.Package
import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import org.jetbrains.security.service.PackageChecker
import org.jetbrains.security.service.PackageStatus
import org.jetbrains.security.service.Unchecked
import org.jetbrains.security.service.Vulnerable

class PackagePreviewPanel(
    selectedPackageStateFlow: StateFlow<Package?>,
    private val project: Project,
    parentContext: CoroutineContext
) : SimpleToolWindowPanel(/* vertical = */true), Scrollable, Disposable, CoroutineScope {
    /**
     * The supervisor job is a child of the parent's job, so cancelling the parent cancels this
     * panel, while one failed child coroutine does not cancel the others.
     */
    override val coroutineContext = parentContext + SupervisorJob(parentContext[Job]) + CoroutineName("PackageChecker.PackagePreviewPanel")

    private var packageTitle = PackageTitlePanel(null)
    /**
     * No selection gives null, and a selected package missing from the status map becomes
     * `Unchecked`. Eager sharing starts collecting as soon as the panel is built, with null as the
     * first value.
     */
    private val pkgStatus =
        selectedPackageStateFlow
            .combine(project.service<PackageChecker>().vulnerabilitiesFlow) { pkg, statuses ->
                pkg?.let { statuses[it] ?: Unchecked(it) }
            }
            .stateIn(this, SharingStarted.Eagerly, null)
    private var listPanel = JPanel()

    init {
        // All the work runs in `onEach`; the empty `collectLatest` block only keeps the flow
        // collected.
        launch {
            pkgStatus
                .onEach { status ->
                    clear()
                    packageTitle.setPackageStatus(status)
                    if (status is Vulnerable) {
                        // Other statuses, and null, leave the list empty after the clear above.
                        renderVulnerabilityList(status.vulnerablePackage.vulnerabilities, status.pkg)
                    }
                }
                .collectLatest {}
        }
    }

    private val logger = Logger.getInstance(PackagePreviewPanel::class.java)

    init {
        layout = BorderLayout()
        add(packageTitle, BorderLayout.NORTH)
        add(listPanel, BorderLayout.CENTER)

        packageTitle.isFocusable = true
        listPanel.isFocusable = true
        listPanel.layout = BoxLayout(listPanel, BoxLayout.Y_AXIS)
        revalidate()
    }

    private suspend fun renderVulnerabilityList(vulnerabilities: List<Vulnerability>, pkg: Package) {
        vulnerabilities.forEach {
            // Each panel is created and added on the UI thread, and `join` waits for it, so panels
            // are appended in list order. Three vulnerabilities mean three UI-thread steps, then
            // one more for the scroll.
            coroutineScope {
                launch(AppUIExecutor.onUiThread().coroutineDispatchingContext()) {
                    val panel = VulnerabilityPanel(it, pkg, project)
                    addVulnerability(panel)
                }.join()
            }
        }
        withContext(AppUIExecutor.onUiThread().coroutineDispatchingContext()) {
            scrollToStart()
        }
    }
    private suspend fun unselected() {
        clear()
    }

    private suspend fun clear() {
        // Swing components are changed only on the UI thread here.
        withContext(AppUIExecutor.onUiThread().coroutineDispatchingContext()) {
            listPanel.removeAll()
            revalidate()
        }
    }

    // Moves focus to the title and scrolls back to the top
    private fun scrollToStart() {
        packageTitle.requestFocusInWindow()
        // Asking for the top-left 1×1 pixel makes an enclosing scroll pane scroll back to the top.
        scrollRectToVisible(Rectangle(0, 0, 1, 1))
        revalidate()
    }

    override fun getPreferredScrollableViewportSize(): Dimension {
        return preferredSize
    }

    override fun getScrollableUnitIncrement(visibleRect: Rectangle, orientation: Int, direction: Int): Int {
        return 10
    }

    override fun getScrollableBlockIncrement(visibleRect: Rectangle, orientation: Int, direction: Int): Int {
        return 100
    }

    /**
     * Tracking the viewport width prevents horizontal scrolling, and not tracking the height lets
     * the list grow and scroll vertically.
     */
    override fun getScrollableTracksViewportWidth(): Boolean {
        return true
    }

    override fun getScrollableTracksViewportHeight(): Boolean {
        return false
    }

    private fun addVulnerability(panel: VulnerabilityPanel) {
        listPanel.add(panel)
        revalidate()
    }

    override fun dispose() {
        // Cancelling cancels the supervisor job, which stops the eager sharing and the collector
        // started in `init`.
        coroutineContext.cancel()
    }
}
