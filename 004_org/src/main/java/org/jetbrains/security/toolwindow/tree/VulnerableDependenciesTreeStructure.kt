/*
 * Builds the filtered tree for the vulnerable-dependencies view by wrapping a tree rooted at a
 * RootNode in a FilteringTreeStructure that hides nodes without vulnerabilities unless the
 * showSafe flow is true. The class is also the coroutine scope for the tree. Its factory builds
 * the filter, a supervised context, the root node and the structure, then calls init so the root
 * starts consuming the modules flow.
 */
package org.jetbrains.security.toolwindow.tree

import com.intellij.openapi.project.Project
import com.intellij.ui.speedSearch.ElementFilter
import com.intellij.ui.treeStructure.SimpleTreeStructure
import com.intellij.ui.treeStructure.filtered.FilteringTreeStructure
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.security.model.ModuleModel
import org.jetbrains.security.toolwindow.tree.nodes.DependencyNode
import org.jetbrains.security.toolwindow.tree.nodes.ModuleNode
import org.jetbrains.security.toolwindow.tree.nodes.PackageCheckerNodeBase
import org.jetbrains.security.toolwindow.tree.nodes.RootNode
import kotlin.coroutines.CoroutineContext

@ObsoleteCoroutinesApi
class VulnerableDependenciesTreeStructure private constructor(
  myFilter: MyFilter,
  override val coroutineContext: CoroutineContext,
  private val rootNode: RootNode,
  private val modulesFlow: StateFlow<Set<ModuleModel>>
  ) : FilteringTreeStructure(myFilter, SimpleTreeStructure.Impl(rootNode)), CoroutineScope {

  /**
   * The factory calls this once, right after construction, so callers receive a structure whose
   * root already consumes the modules flow.
   */
  internal fun init() {
    rootNode.start(modulesFlow)
  }

  /**
   * Dependency nodes pass only when vulnerable, and module nodes only when some child dependency
   * is vulnerable; any other node always passes.
   */
  class MyFilter(private val showSafe: StateFlow<Boolean>) : ElementFilter<PackageCheckerNodeBase> {
    private fun test(node: PackageCheckerNodeBase): Boolean {
      return when (node) {
        is DependencyNode -> node.hasVulnerability(true)
        is ModuleNode -> node.children.any { (it as DependencyNode).hasVulnerability(true) }
        else -> true
      }
    }

    /**
     * A null value is shown. With showSafe false, a module whose dependencies are all safe is
     * hidden.
     */
    override fun shouldBeShowing(value: PackageCheckerNodeBase?): Boolean {
      return value?.let {
        showSafe.value || test(it)
      } ?: true
    }

  }

  companion object {
    fun createTreeStructure(
      modulesFlow: StateFlow<Set<ModuleModel>>,
      showSafe: StateFlow<Boolean>,
      changesCallbackChannel: Channel<Unit>,
      project: Project,
      context: CoroutineContext,
    ): VulnerableDependenciesTreeStructure {
      val myFilter = MyFilter(showSafe)
      // The new SupervisorJob, a child of the Job in context, replaces it, so one failing child
      // coroutine does not cancel its siblings and cancelling context still cancels the tree.
      val treeContext = context + SupervisorJob(context[Job]) + CoroutineName(VulnerableDependenciesTreeStructure::class.java.name)
      // The root node gets the supervised tree context, so its coroutines are children of the
      // tree's SupervisorJob.
      val rootNode = RootNode(changesCallbackChannel, project, treeContext)
      val structure = VulnerableDependenciesTreeStructure(myFilter, treeContext, rootNode, modulesFlow)
      structure.init()
      return structure
    }
  }
}
