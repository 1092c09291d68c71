/*
 * Shows a project's module dependencies as an asynchronously loaded, filterable tree and exposes
 * the selection to actions through data keys. Refresh requests go through vulnerabilityUpdate into
 * a channel; a debounced flow rebuilds and refilters the structure on a background dispatcher,
 * then invalidates the model on the UI thread. Changes to showSafeCheckbox only invalidate the
 * model. Selecting a dependency node publishes its package to selectedPackage. Every coroutine
 * runs under the panel's supervisor job, which dispose cancels.
 */
package org.jetbrains.security.toolwindow.tree

import com.intellij.ide.DefaultTreeExpander
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.AppUIExecutor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.impl.coroutineDispatchingContext
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.PopupHandler
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.treeStructure.SimpleTree
import com.intellij.ui.treeStructure.filtered.FilteringTreeStructure
import com.intellij.util.EditSourceOnDoubleClickHandler
import com.intellij.util.EditSourceOnEnterKeyHandler
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import javax.swing.tree.DefaultMutableTreeNode
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.jetbrains.security.model.impl.ProjectDependenciesModelImpl
import org.jetbrains.security.package_.Package
import org.jetbrains.security.toolwindow.ProjectDependencyView
import org.jetbrains.security.toolwindow.controller.PackageCheckerViewService
import org.jetbrains.security.toolwindow.tree.actions.PKGS_LIST
import org.jetbrains.security.toolwindow.tree.nodes.DependencyNode
import kotlin.coroutines.CoroutineContext

/**
 * Key under which getData returns this panel, so actions can reach the view from a data context.
 */
val DEPENDENCY_VIEW_HOLDER = DataKey.create<ProjectDependencyView>("VulnerabilityScanner.ProjectDependencyView")

class DependencyTreePanel(val project: Project) :
    SimpleToolWindowPanel(false), Disposable, ProjectDependencyView,
    CoroutineScope {
    // A SupervisorJob keeps one failing child from cancelling the others. The context has no
    // dispatcher, so a plain launch runs on Dispatchers.Default.
    private val job = SupervisorJob() + CoroutineName("Package-Checker.DependencyTreePanel")
    override val coroutineContext: CoroutineContext
        get() = job

    override val showSafeCheckbox = MutableStateFlow(false)
    // Rendezvous channel: each send suspends until the collector receives it, which is why
    // vulnerabilityUpdate sends from a launched coroutine.
    private val updateChannel = Channel<Unit>()
    override val selectedPackage = MutableStateFlow<Package?>(null)
    // The structure gets the same checkbox flow and update channel that this panel exposes and
    // collects.
    private val treeStructure = VulnerableDependenciesTreeStructure.createTreeStructure(
        project.service<ProjectDependenciesModelImpl>().modules,
        showSafeCheckbox,
        updateChannel,
        project,
        coroutineContext
    )
    private val treeModel = StructureTreeModel(treeStructure, this)
    // AsyncTreeModel loads nodes off the UI thread. Because the root is hidden, its children show
    // as the top-level rows.
    val tree = SimpleTree(AsyncTreeModel(treeModel, this)).apply {
        isRootVisible = false
        rowHeight = JBUI.scale(24)
        EditSourceOnDoubleClickHandler.install(this)
        EditSourceOnEnterKeyHandler.install(this)
        UIUtil.putClientProperty(
            this,
            AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED,
            true,
        )
    }

    private val treeExpander = DefaultTreeExpander(tree)

    val logger = Logger.getInstance(this::class.java)

    init {
        // Rebuild the structure off the UI thread, then refresh the model on it
        updateChannel.receiveAsFlow()
            .debounce(100)
            .onEach {
                // flowOn only affects operators above it. This step therefore runs on
                // Dispatchers.Default and the next runs on the UI dispatcher. Swapping the steps
                // would break the thread asserts.
                ApplicationManager.getApplication().assertIsNonDispatchThread()
                // Rebuild comes before refilter so the filter is applied to the fresh nodes.
                treeStructure.rebuild()
                treeStructure.refilter()
            }
            .flowOn(Dispatchers.Default)
            .onEach {
                // Invalidation happens only after the structure is complete, so the async model
                // never reads it halfway through a rebuild.
                ApplicationManager.getApplication().assertIsDispatchThread()
                treeModel.invalidate()
            }
            .flowOn(AppUIExecutor.onUiThread().coroutineDispatchingContext())
            .catch { logger.info(it) }
            .launchIn(this)


        // A StateFlow emits its current value on collection, so this also runs once at startup.
        // Setting the same value twice does not emit again.
        showSafeCheckbox.onEach {
            treeModel.invalidate()
        }
            .flowOn(AppUIExecutor.onUiThread().coroutineDispatchingContext())
            .launchIn(this)

        tree.addTreeSelectionListener {
            // Tree nodes wrap structure nodes in FilteringNode. Only a DependencyNode delegate is
            // published; selecting any other node leaves selectedPackage as it was.
            val dependencyNode = (tree.selectedNode as? FilteringTreeStructure.FilteringNode)?.delegate as? DependencyNode
            if (dependencyNode != null) {
                launch {
                    val pkg = dependencyNode.dependency.pkg
                    val emitted = selectedPackage.tryEmit(pkg)
                    if (!emitted) {
                        logger.warn("Failed to emit package ${pkg.humanReadableCoordinates}")
                    }
                }
            }
        }

        // Disposing the view service disposes this panel, which cancels its coroutines.
        Disposer.register(PackageCheckerViewService.getInstance(project), this)
        component?.add(tree)
        PopupHandler.installPopupMenu(
            tree,
            "PackageChecker.Toolwindow.Tree.Popup",
            "ToolwindowContent",
        )
        // Sends the first request, which produces the initial build.
        vulnerabilityUpdate()
    }

    override fun dispose() {
        job.cancel()
    }

    // Keys are checked in order. For PKGS_LIST, the dependency of each selected DependencyNode is
    // collected and other selected nodes are skipped, so an empty selection gives an empty list.
    override fun getData(dataId: String): Any? {
        if (DEPENDENCY_VIEW_HOLDER.`is`(dataId)) {
            return this
        } else if (PlatformDataKeys.TREE_EXPANDER.`is`(dataId)) {
            return treeExpander;
        } else if (CommonDataKeys.PROJECT.`is`(dataId)) {
            return project
        } else if (PKGS_LIST.`is`(dataId)) {
            return tree.getSelectedNodes(DefaultMutableTreeNode::class.java) { node ->
                (node.userObject as? FilteringTreeStructure.FilteringNode)?.delegate is DependencyNode
            }.asSequence()
                .map {
                    ((it.userObject as FilteringTreeStructure.FilteringNode).delegate as DependencyNode).dependency
                }.toList()
        }

        val delegate = (tree.selectedNode as? FilteringTreeStructure.FilteringNode)?.delegate
        // Any other key goes to the selected node's delegate when it is a DataContext. A null from
        // the delegate falls back to the panel's own data.
        return (delegate as? DataContext)?.getData(dataId) ?: super.getData(dataId)
    }

    override fun vulnerabilityUpdate() {
        // Launched because send suspends until the update flow takes the value.
        launch {
            updateChannel.send(Unit)
        }
    }
}
