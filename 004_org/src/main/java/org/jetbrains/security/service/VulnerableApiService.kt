/*
 * Keeps, for one module, a map from class qualified names to known vulnerabilities found in the
 * libraries the module depends on. Adding or removing a library sends a signal on a rendezvous
 * channel. Each signal makes the module's library list be collected again. That list is combined
 * with the package checker's vulnerabilities flow to rebuild the map, which is held in a
 * StateFlow. isVulnerable reads the latest map without suspending, and dispose cancels the scope,
 * which stops the flows and any pending sends.
 */
package org.jetbrains.security.service

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.libraries.LibraryTable
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.psi.search.PsiShortNamesCache
import org.jetbrains.security.createPackage
import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import org.jetbrains.security.problems.vulnerabilities.VulnerablePath
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class VulnerableApiService(private val module: Module) : Disposable, CoroutineScope, LibraryTable.Listener {
    private val logger: Logger = Logger.getInstance(this::class.java)

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the other coroutines in the
     * scope.
     */
    private val job = SupervisorJob() + CoroutineName("PackageChecker.VulnerableApiService.${module.name}")
    override val coroutineContext: CoroutineContext = job

    // Each signal makes the module's library list be collected again
    private val librarySignal = Channel<Unit>(Channel.RENDEZVOUS)
    /**
     * mapLatest drops a collection still in progress when a newer signal arrives. The flow holds
     * an empty list until the first signal has been handled.
     */
    private val libraryFlow: StateFlow<List<Library>> =
        librarySignal.receiveAsFlow().mapLatest {
            val libraries = mutableListOf<Library>()
            ModuleRootManager.getInstance(module)
                .orderEntries()
                .forEachLibrary { library ->
                    libraries.add(library)
                    // Returning true continues the iteration, so every library entry is gathered.
                    true
                }
            libraries
        }.stateIn(this, SharingStarted.Lazily, emptyList())


    init {
        // Passing this as the parent disposable removes the listener when the service is disposed.
        LibraryTablesRegistrar.getInstance().getLibraryTable(module.project).addListener(this, this)
        launch(job) {
            // The first signal gathers the list without waiting for a library change. Because the
            // channel is rendezvous, send suspends until libraryFlow is being collected.
            librarySignal.send(Unit)
        }
    }

    override fun afterLibraryAdded(newLibrary: Library) {
        super.afterLibraryAdded(newLibrary)

        launch {
            librarySignal.send(Unit)
        }
    }

    override fun beforeLibraryRemoved(library: Library) {
        super.beforeLibraryRemoved(library)

        launch {
            librarySignal.send(Unit)
        }
    }

    private val checker = PackageChecker.getInstance(module.project)
    /**
     * Returns null when the library has no package or its status isn't Vulnerable. A vulnerability
     * that lists two paths is stored under both keys, and one with no paths is skipped.
     */
    private fun findVulnerabilities(lib: Library): LibraryVulnerablePaths? {
        val p = createPackage(lib) ?: return null
        val vp = when (val status = checker.packageStatus(p)) {
            is Vulnerable -> status.vulnerablePackage
            else -> return null
        }

        val pathToVulnerability = mutableMapOf<VulnerablePath, MutableList<Vulnerability>>()
        vp.vulnerabilities.forEach { vuln ->
            vuln.vulnerablePaths?.flatMap { it.vPath ?: emptyList() }?.takeIf { it.isNotEmpty() }
                ?.forEach { vPath ->
                    pathToVulnerability.getOrPut(vPath, { mutableListOf() }).add(vuln)
                }
        }
        return LibraryVulnerablePaths(lib, pathToVulnerability)
    }

    /**
     * The simple class name is the last segment of packageName, so "a.b.Foo" gives "Foo". Every
     * class of that name in the module scope is added with that path's vulnerabilities.
     * smartReadAction waits until indexing is finished.
     */
    private suspend fun bindToFqn(libraryVulnerablePaths: LibraryVulnerablePaths): Set<VulnerableQualifiedName> {
        val project = module.project

        return mutableSetOf<VulnerableQualifiedName>().apply {
            libraryVulnerablePaths.vulnerabilities.forEach { (path, vulnerabilities) ->
                smartReadAction(project) {
                    PsiShortNamesCache.getInstance(project).getClassesByName(
                        path.packageName.substringAfterLast('.'), module.moduleScope
                    ).map {
                        // A class without a qualified name makes this throw, and the exception
                        // reaches retry.
                        add(VulnerableQualifiedName(it.qualifiedName!!, vulnerabilities))
                    }
                }
            }
        }
    }

    /**
     * The map is rebuilt when either flow emits. The checker's value is ignored and only triggers
     * the rebuild.
     */
    private val libraryToVulnerabilityFlow =
        libraryFlow.combine(checker.vulnerabilitiesFlow) { libs, _ ->
            val allVFQN = mutableListOf<VulnerableQualifiedName>()
            libs.forEach { lib ->
                allVFQN += findVulnerabilities(lib)?.let { bindToFqn(it) }.orEmpty()
            }
            // The same name from several paths or libraries is merged into one flattened list, and
            // duplicates are kept.
            allVFQN.groupBy({ it.fqn }, { it.vulnerabilities }).mapValues { (_, vs) -> vs.flatten() }
        }.retry(3) {
            delay(10000L)
            logger.info("Error on parsing libraries, retry")
            it is Exception
        }.catch {
            logger.warn("retry failed", it)
        }.stateIn(this, SharingStarted.Eagerly, mapOf())

    override fun dispose() {
        cancel("Disposing ${this::class.java}")
    }

    /**
     * Looks up the exact qualified name in the current snapshot. A missing entry or an empty list
     * gives false.
     */
    fun isVulnerable(fqn: String): VulnerableApiCallResult {
        val vulnerabilities = libraryToVulnerabilityFlow.value
        val vulners = vulnerabilities[fqn]?.takeIf { it.isNotEmpty() }
        return if (vulners == null) {
            VulnerableApiCallResult(false, emptyList())
        } else {
            VulnerableApiCallResult(true, vulners)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(module: Module): VulnerableApiService = module.getService(VulnerableApiService::class.java)
    }
}
