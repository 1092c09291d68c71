/*
 * Keeps a per-project cache of vulnerability check results for the project's dependency packages
 * and publishes it as a StateFlow. A ticker is combined with the dependency model's package flow,
 * and each emission runs updateCache. updateCache queries the repository again only for packages
 * whose last check is older than the refresh window, then merges those results with the
 * still-fresh cache entries. A second coroutine restarts highlighting of the dependency files
 * whenever the results change. All coroutines run in the service's own supervisor scope, which
 * dispose cancels. Property initializers run top to bottom, so refreshTime, timerFlow and
 * vulnerabilitiesFlow must stay ahead of the second init block that collects the flow.
 */
package org.jetbrains.security.service

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.internal.statistic.DeviceIdManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import io.ktor.client.plugins.ClientRequestException
import java.time.LocalDateTime
import java.util.Date
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import org.jetbrains.security.ApplicationMode
import org.jetbrains.security.ClientData
import org.jetbrains.security.RegistryKeys
import org.jetbrains.security.RemoteConfig
import org.jetbrains.security.ResourceUrl
import org.jetbrains.security.VulnerabilitiesRepository
import org.jetbrains.security.VulnerabilitiesRepositoryServer
import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.exceptions.AnalysisException
import org.jetbrains.security.model.impl.ProjectDependenciesModelImpl
import org.jetbrains.security.package_.Package
import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import org.jetbrains.security.toolwindow.controller.PackageCheckerViewService

@Service
@ObsoleteCoroutinesApi
class PackageChecker(private val project: Project) : Disposable, CoroutineScope by
    CoroutineScope(SupervisorJob() + CoroutineName("VulnerabilitiesPackageChecker")) {

    init {
        // When the registry URL differs from RemoteConfig's default, it is registered through
        // setDbUrl with an expiry one year from now.
        val databaseUrl: String = RegistryKeys.databaseUrl
        if (RemoteConfig.defaultDbUrl.url != databaseUrl) {
            val expireIn = LocalDateTime.now().plusYears(1)
            RemoteConfig.setDbUrl(ResourceUrl(databaseUrl, expireIn))
        }
    }

    private val logger = Logger.getInstance(this::class.java)

    /**
     * Cancelling the scope stops the ticker, the cache collector, the highlighting collector and
     * any pending false-positive reports launched in it.
     */
    override fun dispose() {
        cancel()
    }

    private suspend fun retryChecking(exception: Throwable): Boolean {
        showServerErrorMessage()
        return when (exception) {
            is AnalysisException -> {
                logger.warn("Server exception", exception)
                delay(60000)
                true
            }
            else -> {
                logger.warn("Unexpected exception", exception)
                false
            }
        }
    }

    private val shouldNotifyOnError = MutableStateFlow(false)

    /**
     * Read once at construction; when useJba is set and this is null, getRepository returns
     * EmptyServer.
     */
    private val userId: String? = project.getService(UidProvider::class.java).getUid()
    private val deviceToken: String =
        DeviceIdManager.getOrGenerateId(object : DeviceIdManager.DeviceIdToken {}, "PackageChecker")

    /**
     * The branches are tested in order and the first match wins, so an EAP build that is also
     * internal yields Nightly, not EAP; the enum's ordinal is what ClientData receives.
     */
    private val applicationModeLiteral: Int =
        try {
            val application = ApplicationManager.getApplication()
            when {
                application.isHeadlessEnvironment || application.isUnitTestMode -> ApplicationMode.IdeHeadlessService
                application.isCommandLine -> ApplicationMode.IdeCommandLine
                application.isEAP && application.isInternal -> ApplicationMode.Nightly
                application.isEAP -> ApplicationMode.EAP
                application.isInternal -> ApplicationMode.Internal
                else -> ApplicationMode.User
            }
        } catch (ex: Exception) {
            logger.debug(ex)
            ApplicationMode.ErrorGettingAppMode
        }.ordinal

    private fun showMissedAuthDataNotification() =
        PackageCheckerViewService.getInstance(project)
            .showErrorNotification("Dependency Checker requires JetBrains Account to work")

    /**
     * Every requested package is first mapped to Safe, then the Vulnerable entries are added with
     * map plus, where the right side wins; e.g. for A and B with only B vulnerable the result is
     * {A: Safe, B: Vulnerable}, both stamped with the same checkTime taken before the request.
     */
    private suspend fun checkPackages(packagesToCheck: Iterable<Package>): Map<Package, Checked> {
        val checkTime = Date()

        val repository = getRepository()
        val vulnerabilities = repository.getVulnerabilities(packagesToCheck)

        val vulnerable = vulnerabilities.associate { it.pkg to Vulnerable(it, checkTime) }
        return packagesToCheck.associateWith { Safe(it, checkTime) } + vulnerable
    }

    /**
     * Blocks the calling thread while the repository is chosen; returns false only when
     * getRepository yields EmptyServer.
     */
    fun isEnabled(): Boolean = runBlocking { getRepository() != EmptyServer }

    fun packageStatus(pkg: Package): PackageStatus {
        // Reads the current snapshot without waiting; a package not yet in the cache reports
        // Unchecked.
        return vulnerabilitiesFlow.value[pkg] ?: Unchecked(pkg)
    }

    /**
     * Blocks the caller. Packages with a cached Checked entry reuse it: Vulnerable ones contribute
     * their VulnerablePackage and Safe ones contribute nothing. The remaining packages are queried
     * live, and those results are not written back to the cache.
     */
    fun getVulnerabilities(packages: List<Package>): List<VulnerablePackage> = runBlocking {
        val foundVulnerabilities = vulnerabilitiesFlow.value

        val (checked, unchecked) = packages.partition { foundVulnerabilities[it] is Checked }
        val vulnerablePackages = getRepository().getVulnerabilities(unchecked)

        vulnerablePackages + checked.mapNotNull { (foundVulnerabilities[it] as? Vulnerable)?.vulnerablePackage }
    }

    /**
     * 10800000 ms is three hours; the value serves both as the ticker period and as the freshness
     * window in updateCache.
     */
    private var refreshTime = 10800000L

    /**
     * An initial delay of 0 makes the ticker fire at once, so combine can emit as soon as
     * allPackages has a value instead of waiting three hours.
     */
    private val timerFlow: Flow<Unit> = ticker(refreshTime, 0, coroutineContext).receiveAsFlow()

    private fun createCheckedPackagesFlow(): StateFlow<Map<Package, Checked>> {
        val dependenciesModel = project.getService(ProjectDependenciesModelImpl::class.java)
        val allPackages = dependenciesModel.allPackages
        val checkedState = MutableStateFlow<Map<Package, Checked>>(emptyMap())

        // combine emits on every tick and on every change of the package set; update swaps the map
        // in place, and on failure it keeps the previous cache so one bad request does not wipe
        // the results.
        launch {
            combine(timerFlow, allPackages) { _, packages -> packages }
                .collect { packages ->
                    checkedState.update { cache ->
                        try {
                            updateCache(packages, cache = cache)
                        } catch (e: Exception) {
                            logger.warn("Unexpected error", e)
                            cache
                        }
                    }
                }
        }
        return checkedState
    }

    /**
     * Exposes the Checked map under the wider PackageStatus type that packageStatus and the
     * highlighting collector read.
     */
    val vulnerabilitiesFlow: StateFlow<Map<Package, PackageStatus>> = createCheckedPackagesFlow()

    init {
        val dependenciesModel = project.getService(ProjectDependenciesModelImpl::class.java)
        // Re-run highlighting of dependency files whenever the check results change
        launch {
            vulnerabilitiesFlow.collectLatest {
                // Skips the initial emptyMap, and skips the empty result for a project with no
                // packages, so highlighting is not restarted needlessly.
                if (it.isEmpty()) return@collectLatest
                // PSI file lookup needs read access; restart makes the daemon re-analyse each
                // dependency file so annotations reflect the new statuses.
                ReadAction.compute<Unit, Throwable> {
                    val psiManager = PsiManager.getInstance(project)
                    val daemonCodeAnalyzer = DaemonCodeAnalyzer.getInstance(project)
                    dependenciesModel.modulesByFile.value.keys
                        .mapNotNull { file -> psiManager.findFile(file) }
                        .forEach { pFile -> daemonCodeAnalyzer.restart(pFile) }
                }
            }
        }
    }

    private suspend fun updateCache(packages: Iterable<Package>, cache: Map<Package, Checked>): Map<Package, Checked> {
        // An empty package set returns an empty map, which clears the whole cache.
        if (packages.none()) return emptyMap()

        // An entry is fresh if its checkTime is after now minus three hours; e.g. checked one hour
        // ago it is kept, checked four hours ago it goes to toCheck, and a package with no entry
        // is always rechecked.
        val updateTimeThreshold = Date().time - refreshTime
        val (checked, toCheck) = packages.partition { pkg ->
            cache[pkg]?.checkTime?.let { it.time > updateTimeThreshold } ?: false
        }
        val checkedSet = checked.toSet()

        val map = checkPackages(toCheck)
        // Packages no longer in the project drop out, because only the fresh entries for current
        // packages are carried over.
        return map + cache.filterKeys { it in checkedSet }
    }

    /**
     * The report runs in the background; client request failures are logged at debug level and
     * other errors at warn, and neither reaches the caller.
     */
    fun reportFP(pkg: Package, vulnerability: Vulnerability) {
        launch {
            try {
                val repository = getRepository()
                repository.reportFalsePositive(pkg, vulnerability)
            } catch (ex: ClientRequestException) {
                logger.debug("Failed to report false-positive", ex)
            } catch (ex: Exception) {
                logger.warn("Caught unexpected exception during reporting false-positive vulnerability data", ex)
            }
        }
    }

    /**
     * Builds a new repository on every call. With useJba it uses the v2 path and the user id, or
     * EmptyServer when there is no id. Otherwise it uses the v3 path without a user id, and falls
     * back to EmptyServer if construction throws.
     */
    private suspend fun getRepository(): VulnerabilitiesRepository {
        if (RegistryKeys.useJba) {
            if (userId != null) {
                return VulnerabilitiesRepositoryServer(
                    url = RemoteConfig.getDbUrl(),
                    path = "/api/v2/vulnerabilities/cx",
                    clientData = ClientData(userId, deviceToken, applicationModeLiteral)
                )
            } else {
                return EmptyServer
            }
        }
        return try {
            VulnerabilitiesRepositoryServer(
                url = RemoteConfig.getDbUrl(),
                path = "/api/v3/vulnerabilities/cx",
                clientData = ClientData(null, deviceToken, applicationModeLiteral)
            )
        } catch (e: Exception) {
            logger.warn("Can't get VulnerabilitiesRepositoryServer for PackageChecker", e)
            EmptyServer
        }
    }

    private suspend fun showServerErrorMessage(): Unit = shouldNotifyOnError.update { prevValue ->
        if (prevValue) {
            !PackageCheckerViewService
                .getInstance(project)
                .tryShowErrorNotification(
                    "Dependency Checker fails to check dependencies for vulnerabilities\nLocal vulnerabilities cache will be used (it could be incomplete and/or outdated)\nSee logs for details"
                )
        } else {
            false
        }
    }

    companion object {
        fun getInstance(project: Project): PackageChecker = project.getService(PackageChecker::class.java)
    }
}
