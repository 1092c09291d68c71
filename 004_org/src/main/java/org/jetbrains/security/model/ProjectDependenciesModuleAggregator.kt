/*
 * Merges the module sets of several dependency models into one live set and passes refresh on to
 * each model.
 */
package org.jetbrains.security.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** The union of the modules of several models. */
class ProjectDependenciesModuleAggregator(private val models: List<ProjectDependenciesModel>, scope: CoroutineScope) {
    /**
     * Eager sharing keeps the union current from construction; modules equal across models appear
     * once, and the value is empty until the first combination.
     */
    val modules: StateFlow<Set<ModuleModel>> =
        combine(models.map { it.modules }) { sets -> sets.flatMap { it }.toSet() }.stateIn(scope, SharingStarted.Eagerly, emptySet())

    fun refresh() = models.forEach { it.refresh() }
}
