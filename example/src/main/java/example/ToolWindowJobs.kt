/*
 * Opens the dependency checker tool window on a small project, and in print mode drives it and
 * prints what it shows. Building DependencyCheckerHost starts a local vulnerability server, points
 * the registry at it and creates a project with one module holding the sources and the libraries
 * not marked "+". open then registers the toolbar and popup actions and the window, initialises
 * the window on the event thread, and runs the analyze action with and without an editor. In print
 * mode, printRun then walks the tree, preview, toolbar actions and usages tab. It sleeps off the
 * event thread, does all Swing work through onEdt, and finally stops the server and exits the JVM.
 */
package example

import com.intellij.ide.DataManager
import com.intellij.ide.TreeExpander
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.packageDependencies.ui.DependenciesUsagesPanel
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.search.PsiShortNamesCache
import java.awt.Component
import java.awt.Container
import java.awt.datatransfer.DataFlavor
import java.awt.event.MouseEvent
import java.io.File
import java.nio.file.Path
import javax.swing.JEditorPane
import javax.swing.JFrame
import javax.swing.SwingUtilities
import javax.swing.event.HyperlinkEvent
import javax.swing.text.html.HTML
import javax.swing.text.html.HTMLDocument
import kotlinx.coroutines.runBlocking
import org.jetbrains.security.actions.AnalyzeVulnerableDependencies
import org.jetbrains.security.toolwindow.controller.PackageCheckerViewService
import org.jetbrains.security.toolwindow.preview.PackagePreviewPanel
import org.jetbrains.security.toolwindow.tree.DependencyTreePanel
import org.jetbrains.security.toolwindow.tree.actions.FindUsagesAction
import org.jetbrains.security.toolwindow.tree.actions.OnlyVulnerableToggleAction
import org.jetbrains.security.toolwindow.tree.actions.RefreshAction
import vulnerabilitydb.LocalVulnerabilityServer

/*
 * dependency-checker[-print] DATA.json SOURCES LIBRARY...: the "Dependency Checker" tool window of a
 * project whose module "app" holds the files under SOURCES and the module libraries LIBRARY
 * ("Maven: group:artifact:version", optionally "=fqn,fqn" for the classes it holds). A LIBRARY
 * starting with "+" is added only before Refresh (print mode). The vulnerability database is the
 * local replacement server with DATA.json.
 */
val toolWindowJobs: Map<String, (List<String>) -> Unit> = mapOf(
    "dependency-checker" to { args -> DependencyCheckerHost(args).open(print = false) },
    "dependency-checker-print" to { args -> DependencyCheckerHost(args).open(print = true) },
)

/**
 * Needs DATA.json as args[0] and SOURCES as args[1]; the remaining arguments are library specs.
 */
private class DependencyCheckerHost(private val args: List<String>) {
    // Declared before the init block so that the server is already started when init reads its
    // URL; Kotlin runs property initializers and init blocks in declaration order.
    private val server = LocalVulnerabilityServer(Path.of(args[0])).apply { start() }
    private val sources = File(args[1]).absoluteFile
    private val project = ProjectImpl("demo", sources.path)
    private val roots: ModuleRootManager
    // Set in open; printRun and the helpers that read it only work after open has assigned it.
    private lateinit var toolWindow: ToolWindow

    init {
        // The three registry values are set before any service is asked for, with the database URL
        // pointing at the local server.
        Registry.get("jetbrains.security.package-checker.dbUrl").setValue(server.url())
        Registry.get("jetbrains.security.package-checker.findUsages").setValue(true)
        Registry.get("jetbrains.security.package-checker.reportFalsePositive").setValue(true)
        // The module file app.iml lives in the sources directory, which also becomes the module's
        // only content root.
        val module = ModuleManager.getInstance(project).newModule("${sources.path}/app.iml", "JAVA_MODULE")
        roots = ModuleRootManager.getInstance(module)
        roots.addContentRoot(LocalFileSystem.getInstance().findFileByIoFile(sources))
        // Libraries starting with "+" are held back; printRun adds them just before pressing
        // Refresh.
        args.drop(2).filterNot { it.startsWith("+") }.forEach(::addLibrary)
    }

    /** A module library, with its classes known to the short-names cache. */
    private fun addLibrary(spec: String) {
        // "+Maven: g:a:1=com.x.A,com.x.B" becomes the library "Maven: g:a:1" with classes com.x.A
        // and com.x.B.
        val library = roots.moduleLibraryTable.createLibrary(spec.removePrefix("+").substringBefore('='))
        // Without '=' the text after it is empty, and the blank filter leaves no classes.
        for (fqn in spec.substringAfter('=', "").split(',').filter { it.isNotBlank() }) {
            val classFile = object : PsiFile {
                // com.x.A gives the file name A.class.
                override fun getName() = fqn.substringAfterLast('.') + ".class"
                override fun getFileType(): FileType? = null
            }
            PsiShortNamesCache.getInstance(project).registerClass(library, object : PsiClass {
                override fun getQualifiedName() = fqn
                override fun getContainingFile() = classFile
            })
        }
    }

    fun open(print: Boolean) {
        val service = PackageCheckerViewService.getInstance(project)
        // Calls the error notification before the window exists and prints its result; runBlocking
        // lets this non-coroutine code wait for it.
        if (print) println("error shown before the window exists: ${runBlocking { service.tryShowErrorNotification("no window yet") }}")
        val manager = ActionManager.getInstance()
        // The texts are set here because perform finds toolbar actions by their text.
        val toggle = OnlyVulnerableToggleAction().apply { templatePresentation.text = "Show safe dependencies" }
        val findUsages = FindUsagesAction().apply { templatePresentation.text = "Find usages" }
        manager.registerAction("PackageChecker.Toolwindow.ToolBar", DefaultActionGroup(RefreshAction(), toggle, findUsages))
        manager.registerAction("PackageChecker.Toolwindow.Tree.Popup", DefaultActionGroup(findUsages))
        toolWindow = project.getService(ToolWindowManager::class.java).registerToolWindow("Dependency Checker")
        // invokeAndWait runs the window setup on the event thread and returns only when it is
        // done, so open leaves after the window is set up.
        SwingUtilities.invokeAndWait {
            service.initToolWindow(toolWindow)
            // The analyze action is tried twice, with no editor and with a bare editor, and
            // performed only when update leaves it enabled.
            for (editor in listOf(null, object : Editor {})) {
                // The context answers only the "project" and "editor" ids and returns null for
                // everything else.
                val context = DataContext { id -> if (id == "project") project else if (id == "editor") editor else null }
                val event = AnActionEvent(context, Presentation(), "EditorPopup")
                AnalyzeVulnerableDependencies().run {
                    update(event)
                    println("Analyze vulnerable dependencies (editor open: ${editor != null}) enabled: ${event.presentation.isEnabled}")
                    if (event.presentation.isEnabled) actionPerformed(event)
                }
            }
            // Closing the frame, when there is one, ends the JVM.
            toolWindow.frame?.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
            println("tabs: ${toolWindow.contentManager.contents.map { it.displayName }}, shown: ${toolWindow.isVisible}")
        }
        // Runs after invokeAndWait has returned, off the event thread, so its sleeps never block
        // Swing.
        if (print) printRun(service)
    }

    private fun printRun(service: PackageCheckerViewService) {
        println("error shown with the window: ${runBlocking { service.tryShowErrorNotification("window is there") }}")
        // single() throws unless exactly one tree panel is in the window.
        val panel = components(toolWindow.contentManager.component, DependencyTreePanel::class.java).single()
        val tree = panel.tree
        printRows(tree, "vulnerable only")
        if (selectFirstDependency(tree)) {
            // Gives the preview 700 ms to follow the new selection before it is read.
            Thread.sleep(700)
            onEdt {
                val panes = components(toolWindow.contentManager.component, PackagePreviewPanel::class.java).single()
                    .let { components(it, JEditorPane::class.java) }
                panes.forEach { println("preview: " + it.document.getText(0, it.document.length).trim()) }
                // Only in-page links starting with '#' are clicked, each by firing an ACTIVATED
                // hyperlink event on its pane.
                for (pane in panes) for (href in links(pane).filter { it.startsWith("#") }) {
                    println("click $href")
                    pane.fireHyperlinkUpdate(HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, href))
                }
                // Read after the clicks, to show what they left on the clipboard.
                println("clipboard: " + CopyPasteManager.getInstance().getContents<String>(DataFlavor.stringFlavor))
                val navigatable = DataManager.getInstance().getDataContext(tree).getData(CommonDataKeys.NAVIGATABLE)
                println("navigatable of the selected row: $navigatable")
                // The selection made above must still exist here, or !! throws; the centre of its
                // bounds is used for the double click.
                val row = tree.getPathBounds(tree.selectionPath)!!
                println("double click on the selected row")
                // A click count of 2 with the first button is what makes this a double click.
                tree.dispatchEvent(MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, row.centerX.toInt(), row.centerY.toInt(), 2, false, MouseEvent.BUTTON1))
            }
        }
        // After this toggle the tree also lists dependencies that are not vulnerable.
        perform(tree, "Show safe dependencies")
        printRows(tree, "all")
        val later = args.drop(2).filter { it.startsWith("+") }
        if (later.isNotEmpty()) {
            later.forEach(::addLibrary)
            // Refresh runs after the deferred libraries are added, so the next rows include them.
            perform(tree, "Refresh")
            Thread.sleep(1500)
            printRows(tree, "after refresh")
        }
        println("false positives reported to the server: ${server.falsePositives}")
        // Selects again, since the toggle and refresh may have rebuilt the rows.
        selectFirstDependency(tree)
        perform(tree, "Find usages")
        Thread.sleep(1500)
        onEdt {
            // The usages tab is found by its display name and skipped quietly when it is missing
            // or not a DependenciesUsagesPanel.
            val usages = toolWindow.contentManager.contents.firstOrNull { it.displayName == "Usages" }?.component
            (usages as? DependenciesUsagesPanel)?.let { println(it.header); it.usages.forEach { u -> println("  $u") } }
        }
        Disposer.dispose(service)
        server.stop()
        // Ends the JVM, so nothing runs after printRun in print mode.
        System.exit(0)
    }

    /** Selects the first dependency row; false when there is none. */
    private fun selectFirstDependency(tree: javax.swing.JTree): Boolean {
        var row: Int? = null
        // pathCount > 2 skips the root and its direct children, so the first row at least two
        // levels below the root is picked; row is written on the event thread and read after
        // invokeAndWait has returned.
        onEdt { row = (0 until tree.rowCount).firstOrNull { tree.getPathForRow(it).pathCount > 2 }?.also(tree::setSelectionRow) }
        return row != null
    }

    /** Runs a toolbar action the way a click does, with the tree's data context. */
    private fun perform(tree: Component, text: String) = onEdt {
        // The toolbar group registered in open; getChildren(null) lists its actions.
        val group = ActionManager.getInstance().getAction("PackageChecker.Toolwindow.ToolBar") as ActionGroup
        // first() throws NoSuchElementException when no toolbar action has this text.
        val action: AnAction = group.getChildren(null).first { it.templatePresentation.text == text }
        // The context comes from the tree, so the action sees the tree's selection as it would on
        // a real click.
        val event = AnActionEvent.createFromAnAction(action, "ToolwindowToolbar", DataManager.getInstance().getDataContext(tree))
        action.update(event)
        println("$text: enabled ${event.presentation.isEnabled}")
        if (event.presentation.isEnabled) action.actionPerformed(event)
    }

    /** Waits until the rows stop changing, then prints them expanded. */
    private fun printRows(tree: javax.swing.JTree, title: String) {
        var last = ""
        // Polls up to 30 times, 400 ms apart, so at most about 12 seconds.
        for (attempt in 0 until 30) {
            Thread.sleep(400)
            var rows = ""
            onEdt {
                (DataManager.getInstance().getDataContext(tree).getData(PlatformDataKeys.TREE_EXPANDER) as TreeExpander).expandAll()
                // Each row is indented two spaces per level below the root, so the root itself
                // gets none.
                rows = (0 until tree.rowCount).joinToString("\n") { row ->
                    val path = tree.getPathForRow(row)
                    "  ".repeat(path.pathCount - 1) + path.lastPathComponent
                }
            }
            // Stops at the first two identical non-empty snapshots in a row; if the rows never
            // settle, the last snapshot is printed.
            if (rows == last && rows.isNotEmpty()) break
            last = rows
        }
        println("rows ($title):\n$last")
    }

    // SwingUtilities.invokeAndWait throws when called on the event thread itself, so onEdt must
    // not be nested.
    private fun onEdt(block: () -> Unit) = SwingUtilities.invokeAndWait(block)

    private fun links(pane: JEditorPane): List<String> {
        val result = mutableListOf<String>()
        // Assumes an HTML pane; anchors whose href is not a String are skipped.
        val iterator = (pane.document as HTMLDocument).getIterator(HTML.Tag.A)
        while (iterator.isValid) {
            (iterator.attributes.getAttribute(HTML.Attribute.HREF) as? String)?.let(result::add)
            iterator.next()
        }
        return result
    }

    // Depth-first search that lists the component itself before the matches among its descendants.
    private fun <T> components(c: Component, type: Class<T>): List<T> =
        (if (type.isInstance(c)) listOf(type.cast(c)) else emptyList()) +
            ((c as? Container)?.components?.flatMap { components(it, type) } ?: emptyList())
}
