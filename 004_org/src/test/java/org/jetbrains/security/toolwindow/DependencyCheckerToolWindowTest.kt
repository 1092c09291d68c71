/*
 * Tests the dependency checker tool window on the fixture. It covers the window layout, the
 * analyze action, the tree of vulnerable libraries and its toggle, and the preview and its links.
 * It also covers refresh and cancellation of tree nodes, find usages, error notices and the data
 * the tree answers to actions. Each test creates its own fixture in f, and tearDown disposes it
 * afterwards, so every test assigns f.
 */
package org.jetbrains.security.toolwindow

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.packageDependencies.ui.DependenciesUsagesPanel
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.search.PsiShortNamesCache
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.treeStructure.filtered.FilteringTreeStructure
import java.awt.datatransfer.DataFlavor
import java.awt.event.MouseEvent
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import javax.swing.JEditorPane
import javax.swing.event.HyperlinkEvent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.jetbrains.security.PackageCheckerBundle
import org.jetbrains.security.actions.AnalyzeVulnerableDependencies
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType
import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import org.jetbrains.security.toolwindow.DependencyCheckerFixture.Companion.await
import org.jetbrains.security.toolwindow.DependencyCheckerFixture.Companion.onEdt
import org.jetbrains.security.toolwindow.controller.PackageCheckerViewService
import org.jetbrains.security.toolwindow.preview.PackagePreviewPanel
import org.jetbrains.security.toolwindow.preview.VulnerabilityPanel
import org.jetbrains.security.toolwindow.tree.DEPENDENCY_VIEW_HOLDER
import org.jetbrains.security.toolwindow.tree.DependencyTreePanel
import org.jetbrains.security.toolwindow.tree.actions.PKGS_LIST
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DependencyCheckerToolWindowTest {
    private lateinit var f: DependencyCheckerFixture
    /**
     * The library row as the tree shows it: indented one level under the module, without the Maven
     * prefix.
     */
    private val log4jRow = "  org.apache.logging.log4j:log4j-core:2.14.1"

    @AfterEach
    fun tearDown() = f.dispose()

    @Test
    fun `the window gets one fixed tab with the toolbar and the tree and preview side by side`() {
        f = DependencyCheckerFixture(LOG4J)
        val content = f.toolWindow.contentManager.contents.single()
        assertEquals(PackageCheckerBundle.message("toolwindow.maintitle"), content.displayName)
        assertFalse(content.isCloseable)
        assertTrue(f.toolWindow.isAvailable)
        // The toolbar holds the three actions the fixture registered.
        assertEquals(3, (content.component as SimpleToolWindowPanel).toolbar!!.componentCount)
        val splitter = f.find(content.component, OnePixelSplitter::class.java).single()
        assertEquals(1, f.find(splitter.firstComponent, DependencyTreePanel::class.java).size)
        assertEquals(1, f.find(splitter.secondComponent, PackagePreviewPanel::class.java).size)
    }

    @Test
    fun `the analyze action needs an editor and shows the window`() {
        f = DependencyCheckerFixture(LOG4J)
        // The data context answers only the "project" and "editor" keys by name and null for any
        // other key.
        fun event(editor: Editor?) = AnActionEvent(DataContext { if (it == "project") f.project else if (it == "editor") editor else null }, Presentation(), "x")
        val action = AnalyzeVulnerableDependencies()
        // Without an editor the action is disabled; with any editor it is enabled, and performing
        // it makes the window visible.
        val withoutEditor = event(null).also(action::update)
        assertFalse(withoutEditor.presentation.isEnabled)
        val withEditor = event(object : Editor {}).also(action::update)
        assertTrue(withEditor.presentation.isEnabled)
        onEdt { action.actionPerformed(withEditor) }
        assertTrue(f.toolWindow.isVisible)
    }

    @Test
    fun `the tree shows vulnerable dependencies under their module, and all of them while the toggle is on`() {
        f = DependencyCheckerFixture(LOG4J, GUAVA)
        // At first only the vulnerable log4j library appears under the module.
        f.awaitRows("app IJ module", log4jRow)
        // actions[1] is the toggle. While it is on, the guava library with no entry in DATA and a
        // node for all of the project's libraries appear too, and performing it again turns it
        // off.
        assertTrue(f.perform(f.actions[1]))
        f.awaitRows("app IJ module", log4jRow, "  com.google.guava:guava:32.1.2-jre", "All libs from demo")
        f.perform(f.actions[1])
        f.awaitRows("app IJ module", log4jRow)
    }

    @Test
    fun `the preview of a vulnerable dependency lists its vulnerabilities and copies the safe version`() {
        f = DependencyCheckerFixture(LOG4J)
        f.awaitRows("app IJ module", log4jRow)
        // Row 0 is the module and row 1 the log4j library.
        onEdt { f.panel.tree.setSelectionRow(1) }
        val preview = f.find(f.toolWindow.contentManager.component, PackagePreviewPanel::class.java).single()
        // Joins the trimmed text of all the preview's editor panes with "|", so the heading of the
        // first pane comes before the first bar.
        val text = { f.find(preview, JEditorPane::class.java).joinToString("|") { it.document.getText(0, it.document.length).trim() } }
        await(text) {
            assertTrue(it.startsWith("Dependency org.apache.logging.log4j:log4j-core:2.14.1 from Maven is vulnerable|"), it)
            assertTrue(it.contains("Upgrade to 2.17.1"), it)
        }
        await({ f.find(preview, VulnerabilityPanel::class.java).size }) { assertEquals(1, it) }
        onEdt {
            // This pane's HTML holds the copy link. Activating that prefix followed by a version
            // copies the version to the clipboard.
            val pane = f.find(preview, JEditorPane::class.java).first { it.text.contains("#copyCall2action") }
            pane.fireHyperlinkUpdate(HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "#copyCall2action2.17.1"))
        }
        assertEquals("2.17.1", CopyPasteManager.getInstance().getContents<String>(DataFlavor.stringFlavor))
    }

    @Test
    fun `a vulnerability row reports a false positive only for its own CVE`() {
        f = DependencyCheckerFixture(LOG4J)
        // Turns on the false-positive links in vulnerability rows.
        Registry.get("jetbrains.security.package-checker.reportFalsePositive").setValue(true)
        val log4j = Package(PackageType.maven, "org.apache.logging.log4j", "log4j-core", "2.14.1")
        val vulnerability = Vulnerability("CVE-2021-44228", "Log4Shell", 10.0f, "", null)
        onEdt {
            val pane = f.find(VulnerabilityPanel(vulnerability, log4j, f.project), JEditorPane::class.java).single()
            assertTrue(pane.text.contains("#false-positive|CVE-2021-44228"))
            // Both ids are fired at the panel for CVE-2021-44228, yet the server records only the
            // panel's own id, so a link naming another CVE is ignored.
            for (cve in listOf("CVE-1", "CVE-2021-44228")) {
                pane.fireHyperlinkUpdate(HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "#false-positive|$cve"))
            }
        }
        await({ f.server.falsePositives.toList() }) { assertEquals(listOf("org.apache.logging.log4j:log4j-core:2.14.1 CVE-2021-44228"), it) }
    }

    @Test
    fun `refresh collects a library added since, replaced nodes stop and closing the panel stops the tree`() {
        f = DependencyCheckerFixture(LOG4J)
        // The toggle is needed because the library added below has no entry in DATA and would
        // otherwise stay hidden.
        f.perform(f.actions[1])
        f.awaitRows("app IJ module", log4jRow, "All libs from demo")
        // Unwraps a row to the node inside the filtering structure, a coroutine scope whose
        // activity the test checks.
        fun node(path: TreePath) = ((path.lastPathComponent as DefaultMutableTreeNode).userObject as FilteringTreeStructure.FilteringNode).delegate as CoroutineScope
        val log4jNode = node(f.panel.tree.getPathForRow(1))
        // A library added after the first collection shows up only once refresh, actions[0], runs.
        ModuleRootManager.getInstance(f.module).moduleLibraryTable.createLibrary("Maven: org.yaml:snakeyaml:1.33")
        f.perform(f.actions[0])
        f.awaitRows("app IJ module", log4jRow, "  org.yaml:snakeyaml:1.33", "All libs from demo")
        // Refresh replaces the nodes, so the earlier log4j node's scope is no longer active.
        assertFalse(log4jNode.isActive)
        // The parent of row 0 is the hidden root; disposing the panel ends its scope.
        val root = node(f.panel.tree.getPathForRow(0).parentPath)
        Disposer.dispose(f.panel)
        assertFalse(root.isActive)
    }

    @Test
    fun `find usages lists the project files that use the selected library`() {
        f = DependencyCheckerFixture(LOG4J)
        Files.writeString(f.sources.resolve("App.java"), "import org.apache.logging.log4j.Logger;\nclass App {}\n")
        Files.writeString(f.sources.resolve("Other.java"), "class Other {}\n")
        val library = ModuleRootManager.getInstance(f.module).moduleLibraryTable.libraries.single()
        val classFile = object : PsiFile {
            override fun getName() = "Logger.class"
            override fun getFileType(): FileType? = null
        }
        // Registers a class file and a class under the library, so the usage search can resolve
        // App.java's import to Logger.class.
        PsiShortNamesCache.getInstance(f.project).registerClass(library, object : PsiClass {
            override fun getQualifiedName() = "org.apache.logging.log4j.Logger"
            override fun getContainingFile() = classFile
        })
        // Enables find usages before its action is run.
        Registry.get("jetbrains.security.package-checker.findUsages").setValue(true)
        f.awaitRows("app IJ module", log4jRow)
        // With no row selected the action is disabled. With the log4j row selected it runs and
        // opens a Usages tab listing only App.java, as Other.java imports nothing from the
        // library.
        assertFalse(f.perform(f.actions[2]))
        onEdt { f.panel.tree.setSelectionRow(1) }
        assertTrue(f.perform(f.actions[2]))
        await({ f.toolWindow.contentManager.selectedContent }) { assertEquals("Usages", it?.displayName) }
        val usages = f.toolWindow.contentManager.selectedContent!!.component as DependenciesUsagesPanel
        assertEquals(listOf("App.java -> Logger.class"), usages.usages)
    }

    @Test
    fun `an error is shown only while the window is available`() {
        // A project whose window was never set up: the notice is refused and false is returned.
        val service = PackageCheckerViewService.getInstance(ProjectImpl("bare", null))
        assertFalse(runBlocking { service.tryShowErrorNotification("no window") })
        f = DependencyCheckerFixture(LOG4J)
        assertTrue(runBlocking { PackageCheckerViewService.getInstance(f.project).tryShowErrorNotification("window") })
    }

    @Test
    fun `the tree answers the selected dependencies and the view, and a double click navigates to the library`() {
        f = DependencyCheckerFixture(LOG4J)
        f.awaitRows("app IJ module", log4jRow)
        val context = DataManager.getInstance().getDataContext(f.panel.tree)
        // With nothing selected, the package list is empty rather than null.
        assertEquals(emptyList<Any>(), context.getData(PKGS_LIST))
        onEdt { f.panel.tree.setSelectionRow(1) }
        assertEquals("org.apache.logging.log4j:log4j-core:2.14.1", context.getData(PKGS_LIST)!!.single().pkg.coordinates)
        // The tree also answers the panel itself as the view holder.
        assertSame(f.panel, context.getData(DEPENDENCY_VIEW_HOLDER))
        // Navigation is printed to standard output, so the output is captured for the check and
        // restored in finally even if the click throws.
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out, true))
        try {
            // A click count of 2 with button 1 makes this a double click.
            onEdt { f.panel.tree.dispatchEvent(MouseEvent(f.panel.tree, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false, MouseEvent.BUTTON1)) }
        } finally {
            System.setOut(stdout)
        }
        assertTrue("navigate -> library $LOG4J of module app" in out.toString().lines(), out.toString())
    }
}
