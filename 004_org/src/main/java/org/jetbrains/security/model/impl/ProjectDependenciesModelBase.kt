/*
 * Provides a base for project-wide dependency models that load modules through the subclass's
 * getAllModules, keep them in a map keyed by id, and publish the values as a StateFlow of sets.
 * init and refresh launch a load in this scope, and setModules reconciles the result with the
 * existing instances. addModule inserts or replaces a single module. modules is shared eagerly, so
 * it starts empty and follows the map from construction.
 */
package org.jetbrains.security.model.impl

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.jetbrains.security.model.ModuleModel
import org.jetbrains.security.model.ProjectDependenciesModel

abstract class ProjectDependenciesModelBase<Module : MutableModuleModel>(final override val coroutineContext: CoroutineContext) : ProjectDependenciesModel, CoroutineScope {

    protected abstract suspend fun getAllModules(): Iterable<Module>

    private val _moduleById = MutableStateFlow(emptyMap<String, Module>())

    final override val modules: StateFlow<Set<ModuleModel>> = object : Flow<Set<ModuleModel>> {
        override suspend fun collect(collector: FlowCollector<Set<ModuleModel>>) = _moduleById.collect { map ->
            collector.emit(map.values.toSet())
        }
    }.stateIn(CoroutineScope(coroutineContext), SharingStarted.Eagerly, emptySet())

    // Keeps already known module instances and only refreshes their dependencies
    protected fun setModules(modules: Iterable<Module>) {
        // If two modules share an id, the later one overwrites the earlier one.
        val newModules = modules.associateByTo(HashMap()) { it.id }
        _moduleById.update { oldMap ->
            newModules.mapValues { (id, newModule) ->
                oldMap.getOrDefault(id, newModule).apply {
                    this.setDependencies(newModule.dependencies.value)
                }
            }
        }
    }

    protected fun addModule(moduleModel: Module) {
        _moduleById.update { oldMap -> oldMap.toMutableMap().apply { put(moduleModel.id, moduleModel) } }
    }

    protected fun init(): Job = launch {
        setModules(getAllModules())
    }

    override fun refresh() {
        // Each call launches a separate load in this scope.
        init()
    }
}
