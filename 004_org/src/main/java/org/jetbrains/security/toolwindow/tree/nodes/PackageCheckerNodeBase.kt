package org.jetbrains.security.toolwindow.tree.nodes

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.SimpleNode
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class PackageCheckerNodeBase(
    project: Project,
    protected val parent: PackageCheckerNodeBase?,
    val changesCallbackChannel: Channel<Unit>,
    parentContext: CoroutineContext
) : SimpleNode(project, parent), CoroutineScope, DataContext {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others, and the parent's
     * job still cancels this node; the fallback name covers classes with no simple name.
     */
    override val coroutineContext = parentContext + SupervisorJob(parentContext[Job]) + CoroutineName(this::class.simpleName
        ?: "PackageChecker.Toolwindow.BaseNode")

    var visible: Boolean = true

    abstract val childrenStateFlow: StateFlow<List<PackageCheckerNodeBase>>

    override fun getChildren(): Array<PackageCheckerNodeBase> = childrenStateFlow.value.toTypedArray()

    // Signals the callback channel each time the children list changes.
    open fun init() {
        // StateFlow replays its current value, so the initial list sends a signal too; send
        // suspends until the channel accepts it.
        childrenStateFlow.onEach { changesCallbackChannel.send(Unit) }
            .launchIn(this)
    }
}
