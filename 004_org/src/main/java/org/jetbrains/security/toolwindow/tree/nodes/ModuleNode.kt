package org.jetbrains.security.toolwindow.tree.nodes

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningReduce
import kotlinx.coroutines.flow.stateIn
import org.jetbrains.security.model.ModuleModel

class ModuleNode(
    project: Project,
    rootNode: RootNode,
    val moduleModel: ModuleModel,
    channel: Channel<Unit>,
) : PackageCheckerNodeBase(project, rootNode, channel, rootNode.coroutineContext) {
    /**
     * Coroutines run under this node's own job, a child of the root node's, so removing the module
     * cancels this node alone; the name carries the module id.
     */
    override val coroutineContext: CoroutineContext =
        super.coroutineContext + CoroutineName("PackageChecker.Toolwindow.ModuleNode${moduleModel.id}")

    /**
     * Each module emission rebuilds every DependencyNode and cancels the ones it replaces; until
     * the first one arrives, the list is empty.
     */
    override val childrenStateFlow: StateFlow<List<PackageCheckerNodeBase>> =
        moduleModel.dependencies.map { it.map { d -> DependencyNode(project, this, d, channel) } }
            .runningReduce { old, new -> old.forEach { it.cancel() }; new }
            .stateIn(this, SharingStarted.Eagerly, emptyList())

    /**
     * Called here rather than in the base class, because childrenStateFlow is assigned only after
     * this class's property initializers run.
     */
    init {
        init()
    }

    override fun getData(dataId: String): Any? {
        return moduleModel.dataContext.getData(dataId)
    }

    override fun update(presentation: PresentationData) {
        presentation.addText(moduleModel.id, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        presentation.setIcon(AllIcons.Nodes.Module)
    }
}
