/*
 * Maintains one ModuleNode per module from a modules StateFlow and exposes those nodes as this
 * root's children. start collects the flow in this node's scope. Each emitted set rebuilds the
 * module-to-node map and keeps existing nodes for modules still present. It cancels nodes whose
 * module disappeared, then calls update. childrenStateFlow eagerly mirrors the map's values, and
 * flow errors are logged at info level.
 */
package org.jetbrains.security.toolwindow.tree.nodes

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.cancel
import org.jetbrains.security.model.ModuleModel
import kotlin.coroutines.CoroutineContext

class RootNode(changesCallback: Channel<Unit>, project: Project, parentCoroutineContext: CoroutineContext) :
    PackageCheckerNodeBase(project, null, changesCallback, parentCoroutineContext) {
    internal val nodesByModule = MutableStateFlow<Map<ModuleModel, ModuleNode>>(emptyMap())

    override val childrenStateFlow: StateFlow<List<PackageCheckerNodeBase>> = nodesByModule
        .map { it.values.toList() }
        .stateIn(this, SharingStarted.Eagerly, emptyList())

    override fun getData(dataId: String): Any? = null


    fun start(modulesFlow: StateFlow<Set<ModuleModel>>) {
        init()

        modulesFlow.onEach { moduleSet ->
            nodesByModule.update { map ->
                moduleSet.associateWith {
                    // Existing nodes are reused, so only new modules get a node; for a map {A, B}
                    // and a set {B, C}, B is kept, C is created and A is cancelled.
                    map[it] ?: ModuleNode(project, this, it, changesCallbackChannel)
                }.also { result ->
                    map.forEach { (module, node) ->
                        if (module !in moduleSet) {
                            // The map is checked against the old map, not the result, so only
                            // modules dropped from the set are cancelled.
                            node.cancel("Linked module was removed")
                        }
                    }
                }
            }

            super.update()
        }.catch {
            Logger.getInstance(RootNode::class.java).info(it)
        }.launchIn(this)
    }
}
