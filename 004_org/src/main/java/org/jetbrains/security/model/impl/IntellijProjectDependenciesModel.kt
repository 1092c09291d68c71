/*
 * Presents all project-level libraries as one synthetic module model. Library table events and
 * explicit refresh() calls each send a signal into a channel. A collector started in init
 * debounces these signals and then recomputes the dependencies. The modules flow holds only
 * projectModule, so changes appear through that model's dependencies. dispose cancels the scope,
 * which stops the collector and any pending sends.
 */
package org.jetbrains.security.model.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.libraries.LibraryTable
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.jetbrains.security.createPackage
import org.jetbrains.security.model.Dependency
import org.jetbrains.security.model.ModuleModel
import org.jetbrains.security.model.ProjectDependenciesModel

@Service
class IntellijProjectDependenciesModel(val project: Project) : ProjectDependenciesModel, Disposable,
    CoroutineScope, LibraryTable.Listener {

    override val coroutineContext: CoroutineContext = SupervisorJob() + CoroutineName(this::class.java.name)

    private val projectModule = MutableModuleModel("All libs from ${project.name}", null, null, project)

    // Refresh requests; debounced before the dependencies are recomputed
    private val librariesChannelFlow = Channel<Unit>()

    init {
        // Passing this as the parent disposable removes the listener when the service is disposed.
        LibraryTablesRegistrar.getInstance().getLibraryTable(project).addListener(this, this)
        // debounce(100) merges bursts of signals. For example, three library additions 30 ms apart
        // trigger one update, about 100 ms after the last one.
        launch {
            librariesChannelFlow.receiveAsFlow()
                .debounce(100)
                .collectLatest { updateDependencies() }
        }
        // The initial request fills projectModule when the service starts.
        refresh()
    }

    /**
     * The set is created with projectModule alone and is not reassigned here.
     */
    override val modules: StateFlow<Set<ModuleModel>> = MutableStateFlow(setOf(projectModule))


    /**
     * send suspends until the collector receives the signal, so it runs in its own coroutine and
     * listener callbacks return at once.
     */
    override fun refresh() {
        launch {
            librariesChannelFlow.send(Unit)
        }
    }

    private fun updateDependencies() {
        // Reads only the project-level library table. Libraries without a package are dropped, and
        // navigation uses ProjectLibraryNavigatable.
        val packageList = LibraryTablesRegistrar.getInstance().getLibraryTable(project).libraries.mapNotNull {
            val p = createPackage(it)
            if (p != null) {
                Dependency(p, emptyList(), object : DataContext {
                    override fun getData(dataKey: String): Any? {
                        return if (CommonDataKeys.NAVIGATABLE.`is`(dataKey)) ProjectLibraryNavigatable(it, project)
                        else null
                    }
                })
            } else null
        }
        // Replaces projectModule's dependency list with the newly computed one.
        projectModule.setDependencies(packageList)
    }

    override fun dispose() {
        coroutineContext.cancel()
    }

    override fun afterLibraryAdded(newLibrary: Library) {
        refresh()
    }

    override fun afterLibraryRemoved(library: Library) {
        refresh()
    }

    override fun afterLibraryRenamed(library: Library, oldName: String?) {
        refresh()
    }

}
