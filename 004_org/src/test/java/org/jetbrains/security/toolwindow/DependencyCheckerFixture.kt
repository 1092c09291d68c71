/*
 * Builds the setup for the dependency checker tool window tests. It creates a temp sources folder
 * and a local vulnerability server fed from DATA, written as JSON beside that folder. It also
 * creates a project with module "app", whose libraries are given by name, and initialises the tool
 * window on the Swing thread. Tests read the tree as indented text through rows, or through
 * awaitRows, which polls until the rows match. They run toolbar actions through perform, and each
 * must call dispose to release the view service and the project and to stop the server.
 */
package org.jetbrains.security.toolwindow

import com.intellij.ide.DataManager
import com.intellij.ide.TreeExpander
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import org.jetbrains.security.toolwindow.controller.PackageCheckerViewService
import org.jetbrains.security.toolwindow.tree.DependencyTreePanel
import org.jetbrains.security.toolwindow.tree.actions.FindUsagesAction
import org.jetbrains.security.toolwindow.tree.actions.OnlyVulnerableToggleAction
import org.jetbrains.security.toolwindow.tree.actions.RefreshAction
import org.junit.jupiter.api.Assertions.assertEquals
import vulnerabilitydb.LocalVulnerabilityServer

/**
 * These are library names as the module library table takes them; tree rows show them without the
 * "Maven: " prefix.
 */
const val LOG4J = "Maven: org.apache.logging.log4j:log4j-core:2.14.1"
const val GUAVA = "Maven: com.google.guava:guava:32.1.2-jre"

/** The host's part for the tests: a project "demo" with module "app" (sources in a temp folder), the local server, the tool window. */
class DependencyCheckerFixture(vararg libraries: String) {
    val sources: Path = Files.createTempDirectory("app")
    /**
     * The JSON file is a sibling of the sources folder, so it stays outside the content root added
     * below.
     */
    val server = LocalVulnerabilityServer(Files.writeString(sources.resolveSibling("${sources.fileName}.json"), DATA)).apply { start() }
    val project = ProjectImpl("demo", sources.toString())
    val module = ModuleManager.getInstance(project).newModule("$sources/app.iml", "JAVA_MODULE")
    val toolWindow: ToolWindow = project.getService(ToolWindowManager::class.java).registerToolWindow("Dependency Checker")
    val actions = listOf(RefreshAction(), OnlyVulnerableToggleAction(), FindUsagesAction())

    init {
        // The checker reads its database URL from this registry key, so its requests go to the
        // local server.
        Registry.get("jetbrains.security.package-checker.dbUrl").setValue(server.url())
        ModuleRootManager.getInstance(module).addContentRoot(LocalFileSystem.getInstance().findFileByIoFile(sources.toFile()))
        libraries.forEach { ModuleRootManager.getInstance(module).moduleLibraryTable.createLibrary(it) }
        // These are the ids the window looks up for its toolbar and tree popup; the popup group
        // holds only find usages, actions[2].
        ActionManager.getInstance().registerAction("PackageChecker.Toolwindow.ToolBar", DefaultActionGroup(*actions.toTypedArray()))
        ActionManager.getInstance().registerAction("PackageChecker.Toolwindow.Tree.Popup", DefaultActionGroup(actions[2]))
        onEdt { PackageCheckerViewService.getInstance(project).initToolWindow(toolWindow) }
    }

    /**
     * Searches the window's components afresh on each call; single fails if there is no panel or
     * more than one.
     */
    val panel: DependencyTreePanel get() = find(toolWindow.contentManager.component, DependencyTreePanel::class.java).single()

    /**
     * Depth-first walk of a component and all its descendants, the component itself first, keeping
     * those of the given type.
     */
    fun <T> find(c: Component, type: Class<T>): List<T> =
        (if (type.isInstance(c)) listOf(type.cast(c)) else emptyList()) +
            ((c as? Container)?.components?.flatMap { find(it, type) } ?: emptyList())

    fun rows(): List<String> {
        var rows = emptyList<String>()
        onEdt {
            (panel.getData(PlatformDataKeys.TREE_EXPANDER.name) as TreeExpander).expandAll()
            // Each row is indented two spaces per level below the module level and shows the
            // node's text. A module path of count 2 gets no indent, and a library path of count 3
            // gets two spaces; the root itself is not a row.
            rows = (0 until panel.tree.rowCount).map { "  ".repeat(panel.tree.getPathForRow(it).pathCount - 2) + panel.tree.getPathForRow(it).lastPathComponent }
        }
        return rows
    }

    fun awaitRows(vararg expected: String) = await({ rows() }) { assertEquals(expected.toList(), it) }

    /** Runs an action as a toolbar click does: update, then perform if enabled; returns whether it was enabled. */
    fun perform(action: AnAction): Boolean {
        var enabled = false
        onEdt {
            val event = AnActionEvent.createFromAnAction(action, "ToolwindowToolbar", DataManager.getInstance().getDataContext(panel.tree))
            action.update(event)
            enabled = event.presentation.isEnabled
            if (enabled) action.actionPerformed(event)
        }
        return enabled
    }

    fun dispose() {
        // Order of release: the view service is disposed first, then the project, and the server
        // is stopped last.
        Disposer.dispose(PackageCheckerViewService.getInstance(project))
        project.dispose()
        server.stop()
    }

    companion object {
        /**
         * One package entry matching LOG4J, with one vulnerability and a newer version to offer.
         * The title keeps its surrounding spaces.
         */
        const val DATA = """[{"pkg":{"type":"maven","namespace":"org.apache.logging.log4j","name":"log4j-core","version":"2.14.1"},
            "vulnerabilities":[{"cve":"CVE-2021-44228","title":" Log4Shell ","cvssScore":10.0,"reference":"","vulnerablePaths":null}],
            "callToAction":{"newVersion":"2.17.1"}}]"""

        /**
         * Runs block on the Swing event thread and waits for it; invokeAndWait throws if it is
         * called from that thread itself.
         */
        fun onEdt(block: () -> Unit) = SwingUtilities.invokeAndWait(block)

        /** Polls [value] for up to 5 s until [check] passes; the last failure is thrown. */
        fun <T> await(value: () -> T, check: (T) -> Unit) {
            // The deadline is 5000 ms from now; each failed try sleeps 100 ms before reading the
            // value again.
            val end = System.currentTimeMillis() + 5000
            while (true) {
                try {
                    return check(value())
                } catch (e: AssertionError) {
                    if (System.currentTimeMillis() > end) throw e
                    Thread.sleep(100)
                }
            }
        }
    }
}
