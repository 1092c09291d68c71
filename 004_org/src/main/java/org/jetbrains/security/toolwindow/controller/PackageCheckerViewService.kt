/*
 * A project-level service that builds and drives the dependency checker tool window: it puts a
 * dependency tree and a package preview side by side, adds usage tabs on demand, and posts warning
 * notifications. It is also a coroutine scope, and its supervisor job is cancelled when the
 * service is disposed. The preview panel receives this scope's context, and the tree panel is
 * registered as a disposable child of the service. Every tool window lookup uses the single id
 * field, and several methods assert or switch to the UI thread.
 */
package org.jetbrains.security.toolwindow.controller

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.AppUIExecutor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.impl.coroutineDispatchingContext
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.packageDependencies.DependenciesBuilder
import com.intellij.packageDependencies.ui.DependenciesUsagesPanel
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.content.ContentFactory
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.jetbrains.security.PackageCheckerBundle
import org.jetbrains.security.toolwindow.preview.PackagePreviewPanel
import org.jetbrains.security.toolwindow.tree.DependencyTreePanel
import kotlin.coroutines.CoroutineContext

@Service
class PackageCheckerViewService(private val project: Project) : Disposable, CoroutineScope {
    /**
     * If no tool window is registered under this id, every lookup returns null, so showToolWindow
     * and showUsages do nothing and tryShowErrorNotification returns false.
     */
    val TOOLWINDOW_ID = "Dependency Checker"
    private val logger = Logger.getInstance(this::class.java)
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope
     * itself.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + CoroutineName("PackageChecker.PackageCheckerViewService")

    companion object {
        fun getInstance(project: Project): PackageCheckerViewService = project.service()
    }

    override fun dispose() {
        // Cancels the supervisor job, and with it every coroutine started in this scope or under
        // its context.
        cancel("Disposing ${this::class}")
    }

    /** Shows a balloon notification in a corner of the main IntelliJ IDEA window
     * @param errorMessage message to display */
    fun showErrorNotification(errorMessage: String) {
        Notification(
            "Security",
            "Dependency Checker error",
            errorMessage,
            NotificationType.WARNING
        ).notify(project)
    }

    /** Shows a balloon notification in a corner of the main IntelliJ IDEA window only if the toolwindow is available
     * @param errorMessage message to display
     * @return whether the notification was shown */
    suspend fun tryShowErrorNotification(errorMessage: String): Boolean = withContext(AppUIExecutor.onUiThread().coroutineDispatchingContext()) {
        // The lookup runs on the UI thread through withContext, so a background coroutine can call
        // this and resume with the result.
        val toolWindow = project.service<ToolWindowManager>().getToolWindow(TOOLWINDOW_ID)

        // A null window and an unavailable window both fail the `== true` check and return false.
        if (toolWindow?.isAvailable == true) {
            Notification(
                "Security",
                "Dependency Checker error",
                errorMessage,
                NotificationType.WARNING
            ).notify(project)
            return@withContext true
        }
        
        return@withContext false
    }

    /**
     * @param toolWindow with valid Dependency Checker toolbox id
     **/
    fun initToolWindow(toolWindow: ToolWindow) {
        val mainPanel = toolWindowPanel()
        val contentManager = toolWindow.contentManager
        val content = ContentFactory.getInstance().createContent(
            mainPanel, PackageCheckerBundle.message("toolwindow.maintitle"), true
        )
        // The main tab cannot be closed, so the tree and preview stay in the window.
        content.isCloseable = false
        contentManager.addContent(content)
        // tryShowErrorNotification checks this flag, so notifications through it only appear after
        // this call.
        toolWindow.isAvailable = true
    }

    fun showToolWindow() {
        ApplicationManager.getApplication().assertIsDispatchThread()

        // show() is passed as the callback so that it runs after availability has been set.
        project.service<ToolWindowManager>().getToolWindow(TOOLWINDOW_ID)?.let { toolWindow ->
            toolWindow.setAvailable(true) { toolWindow.show() }
        }
    }

    private fun toolWindowPanel(): SimpleToolWindowPanel {
        // The split is side by side, and the first component, the tree, gets 30% of the width.
        val resultPanel = OnePixelSplitter(false, 0.3f)
        val mainPanel = SimpleToolWindowPanel(false)
        val vulnerabilityTreeViewPanel = DependencyTreePanel(project)
        // The preview takes the tree's selectedPackage and this scope's context, tying the preview
        // to the tree selection and to the service's lifetime.
        val vulnerabilityPreviewPanel = PackagePreviewPanel(vulnerabilityTreeViewPanel.selectedPackage, project, coroutineContext)

        // Disposes the tree together with the service.
        Disposer.register(this, vulnerabilityTreeViewPanel)

        resultPanel.firstComponent = JBScrollPane(vulnerabilityTreeViewPanel)
        resultPanel.secondComponent = JBScrollPane(vulnerabilityPreviewPanel)

        // The cast throws if the action is missing or is not a DefaultActionGroup.
        val actionGroup = ActionManager.getInstance().getAction("PackageChecker.Toolwindow.ToolBar") as DefaultActionGroup
        val actionToolbar = ActionManager.getInstance().createActionToolbar("ToolwindowToolbar", actionGroup, false)
        // Toolbar actions take their data context from the tree.
        actionToolbar.targetComponent = vulnerabilityTreeViewPanel
        mainPanel.toolbar = actionToolbar.component
        mainPanel.setContent(resultPanel)

        return mainPanel
    }

    fun showUsages(dependencyBuilders: List<DependenciesBuilder>) {
        ApplicationManager.getApplication().assertIsDispatchThread()

        // Subclassed only to replace the usages label.
        val panel = object : DependenciesUsagesPanel(project, dependencyBuilders.toMutableList()) {
            override fun getCodeUsagesString() = "Usages in project files"
        }

        // If the window is missing, the panel is built and then dropped.
        project.service<ToolWindowManager>().getToolWindow(TOOLWINDOW_ID)?.let { toolWindow ->
            val content = ContentFactory.getInstance().createContent(panel, "Usages", false).apply { isCloseable = true }
            content.isCloseable = true
            toolWindow.contentManager.addContent(content)
            toolWindow.contentManager.setSelectedContent(content, true, true);

            // For example, if builder A maps f1 to {g1, g2} and builder B maps f2 to {g2},
            // searchInFiles is {f1, f2} and searchForFiles is {g1, g2}; toSet removes the
            // duplicate g2.
            val searchInFiles = dependencyBuilders.map { it.dependencies.keys }.flatten().toSet()
            val searchForFiles = dependencyBuilders.map { it.dependencies.values }.flatten().flatten().toSet()

            panel.findUsages(searchInFiles, searchForFiles)
        }
    }
}
