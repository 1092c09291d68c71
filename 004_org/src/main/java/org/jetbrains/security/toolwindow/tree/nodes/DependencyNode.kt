/*
 * A tree node for one dependency that builds child nodes from the dependency's children and keeps
 * its vulnerability state in a StateFlow. Each node recomputes that state from PackageChecker when
 * it is created and on every emission of the checker's vulnerabilities flow, then posts to the
 * shared changes channel. A directly vulnerable node marks its ancestors through vulnerableChild,
 * and update(presentation) picks the tree icon from the resulting state.
 */
package org.jetbrains.security.toolwindow.tree.nodes

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.SimpleTextAttributes
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.jetbrains.security.model.Dependency
import org.jetbrains.security.problems.vulnerabilities.Severity
import org.jetbrains.security.service.Checked
import org.jetbrains.security.service.PackageChecker
import org.jetbrains.security.service.Safe
import org.jetbrains.security.service.Unchecked
import org.jetbrains.security.service.Vulnerable
import org.jetbrains.security.severityTreeIcon

@ObsoleteCoroutinesApi
internal class DependencyNode(
    project: Project,
    parentNode: PackageCheckerNodeBase,
    val dependency: Dependency,
    channel: Channel<Unit>
) : PackageCheckerNodeBase(project, parentNode, parentNode.changesCallbackChannel, parentNode.coroutineContext) {
    /**
     * Reuses the context handed to the base class, which is the parent node's context, so the
     * collector and the sends launched here run in that scope.
     */
    override val coroutineContext: CoroutineContext = super.coroutineContext
    /**
     * Starts with no direct or transitive vulnerability, Unchecked, and the score-0 severity until
     * update(project) runs in init.
     */
    val state = MutableStateFlow(
        State(
            false,
            false,
            Unchecked(dependency.pkg),
            Severity.fromScore(0f)
        )
    )

    /**
     * Children are created eagerly in the constructor, so the whole subtree is built recursively;
     * channel is only passed down to them.
     */
    override val childrenStateFlow: StateFlow<List<PackageCheckerNodeBase>> = MutableStateFlow(
        dependency.children.map {
            DependencyNode(project, this, it, channel)
        }
    )


    override fun update(presentation: PresentationData) {
        presentation.addText(dependency.pkg.searchCoordinates, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        val stateValue = state.value
        val packageStatus = stateValue.packageStatus
        presentation.setIcon(
            if (hasVulnerability(false)) {
                stateValue.maxSeverity.severityTreeIcon()
            } else if (packageStatus is Unchecked) {
                AnimatedIcon.FS()
            } else {
                AllIcons.Actions.Commit
            }
        )
    }

    /**
     * State is computed once before subscribing to the checker flow, and the base init() runs
     * last, after the state and the subscription exist.
     */
    init {
        update(project)
        PackageChecker.getInstance(project).vulnerabilitiesFlow.onEach {
            update(project)
        }.launchIn(this)
        init()
    }

    /**
     * Folds the checker's current status into the previous state inside MutableStateFlow.update,
     * whose lambda can run again on contention, so the parent call and the launched send may
     * repeat.
     */
    fun update(project: Project) = state.update { (hasVulnerability, hasTransitiveVulnerability, oldStatus, maxSeverity) ->
        val newStatus = PackageChecker.getInstance(project).packageStatus(dependency.pkg)
        var newHasVulnerability = hasVulnerability
        var newMaxSeverity = maxSeverity
        if (newStatus is Checked) {
            when (newStatus) {
                is Vulnerable -> {
                    // Severity only grows while vulnerable: if newStatus.maxSeverity has a higher
                    // score than the stored severity, it replaces it; otherwise the stored one
                    // stays.
                    newMaxSeverity = maxOf(maxSeverity, newStatus.maxSeverity, compareBy<Severity> { it.score })
                    newHasVulnerability = true
                    (parent as? DependencyNode)?.vulnerableChild()
                }
                is Safe -> {
                    // hasTransitiveVulnerability is left as is, so a Safe node keeps any mark set
                    // by a vulnerable descendant.
                    newHasVulnerability = false
                    if (oldStatus is Vulnerable) {
                        // Recompute the severity from the children once the package itself is no longer vulnerable
                        newMaxSeverity = childrenStateFlow.value.mapNotNull {
                            (it as? DependencyNode)?.state?.value?.maxSeverity
                        }.maxByOrNull { it.score } ?: Severity.fromScore(0f)
                    }
                }
                else -> {}
            }
        }
        // The send is launched rather than awaited, so the update lambda never suspends; every
        // call posts one Unit, even when the status is unchanged.
        launch(coroutineContext) {
            changesCallbackChannel.send(Unit)
        }
        State(
            newHasVulnerability,
            hasTransitiveVulnerability,
            newStatus,
            newMaxSeverity
        )
    }

    override fun getData(dataId: String): Any? {
        // Data lookups on this node go to the dependency's own data context.
        return dependency.dataContext.getData(dataId)
    }

    // Marks this node and its ancestors as having a vulnerable transitive dependency
    private fun vulnerableChild(): Unit = state.update { current ->
        val (hasVulnerability, hasTransitiveVulnerability, packageStatus, maxSeverity) = current
        // The walk up the tree stops at the first node already marked, directly or transitively.
        if (hasVulnerability || hasTransitiveVulnerability) {
            return@update current
        }

        (parent as? DependencyNode)?.vulnerableChild()

        // hasVulnerability is false here, because the check above returns early when it is true.
        return@update State(
            hasVulnerability = false,
            hasTransitiveVulnerability = true,
            packageStatus,
            maxSeverity
        )
    }

    fun hasVulnerability(includeTransitive: Boolean): Boolean {
        val stateValue = state.value
        // && binds tighter than ||, so a direct vulnerability always counts, and a transitive one
        // counts only when includeTransitive is true.
        return stateValue.hasVulnerability || includeTransitive && stateValue.hasTransitiveVulnerability
    }
}
