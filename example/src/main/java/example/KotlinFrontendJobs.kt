package example

import com.intellij.codeInsight.TargetElementEvaluatorEx2
import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewModelBase
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.kotlin.frontend.codeInsight.editorActions.KotlinActionHandlerStrategyCustomizer
import org.jetbrains.kotlin.frontend.codeInsight.editorActions.KotlinFrontendFirstActionCustomization
import org.jetbrains.kotlin.frontend.codeInsight.editorActions.comment.KotlinCommentActionCustomization
import org.jetbrains.kotlin.frontend.codeInsight.search.KotlinFrontendTargetElementEvaluator
import org.jetbrains.kotlin.frontend.codeInsight.structureView.KotlinFrontendStructureViewFactory
import org.jetbrains.kotlin.idea.KotlinFileType
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFile

private fun setFlag(on: Boolean) = Registry.get("kotlin.frontend.speculative.actions.enabled").setValue(on)

/** The file type of an extension: kt is Kotlin, null is none, anything else a plain type of that name. */
private fun fileType(name: String): FileType? = when (name) {
  "kt" -> KotlinFileType
  "null" -> null
  else -> object : FileType {
    override fun getName() = name
    override fun getDefaultExtension() = name
  }
}

/** Plays the parser: a file named [name] whose tree holds the declarations (keyword name) and other tokens of [source], `{ }` nesting. */
private fun parse(name: String, source: String): PsiFile {
  val file = if (name.endsWith(".kt")) KtFile(name) else object : KtElement(name), PsiFile {
    override fun getName() = name
    override fun getFileType() = fileType(name.substringAfterLast('.'))!!
  }
  val open = ArrayDeque<KtElement>(listOf(file))
  var last: KtElement = file
  val tokens = Regex("[{}]|[^\\s{}]+").findAll(source).map { it.value }.iterator()
  for (token in tokens) when {
    token == "{" -> open.addLast(last)
    token == "}" -> open.removeLast()
    token in setOf("class", "interface", "object", "fun", "val", "var") && tokens.hasNext() ->
      last = open.last().add(KtDeclaration(token, tokens.next().substringBefore('(').substringBefore(':')))
    else -> last = open.last().add(KtElement(token))
  }
  return file
}

val kotlinFrontendJobs: Map<String, (List<String>) -> Unit> = mapOf(
  // kotlin-action-strategy ACTION_ID: the call strategy set with the registry flag off and on
  "kotlin-action-strategy" to { args ->
    for (on in listOf(false, true)) {
      setFlag(on)
      val set = KotlinActionHandlerStrategyCustomizer().getCallStrategyInfo(args[0], object : Editor {}, null, DataContext.EMPTY_CONTEXT, null)
      println("flag ${if (on) "on" else "off"}: ${set ?: "no strategy set"}${set?.let { "; ${args[0]} listed: ${args[0] in it.actionIds}" } ?: ""}")
    }
  },
  // kotlin-customizations ACTION_ID EXTENSION...: the action's strategy, and the availability of the frontend-first and comment customizations (kt = Kotlin, null = none)
  "kotlin-customizations" to { args ->
    val frontendFirst = KotlinFrontendFirstActionCustomization()
    val comment = KotlinCommentActionCustomization()
    println("file types: ${frontendFirst.getFileTypes().map { it?.name }} / ${comment.getFileTypes().map { it?.name }}")
    println("strategy of ${args[0]}: ${frontendFirst.getActionCallStrategy(DataContext.EMPTY_CONTEXT, args[0])}")
    for (on in listOf(false, true)) {
      setFlag(on)
      for (type in args.drop(1).map(::fileType)) {
        println("flag ${if (on) "on" else "off"}, ${type?.name}: frontend-first ${frontendFirst.isAvailable(DataContext.EMPTY_CONTEXT, type)}, comment ${comment.isAvailable(DataContext.EMPTY_CONTEXT, type)}")
      }
    }
  },
  // kotlin-target-evaluator TEXT...: whether a named parent with that text is acceptable, against the host's default
  "kotlin-target-evaluator" to { args ->
    val hostDefault = object : TargetElementEvaluatorEx2() {}
    for (text in args) {
      val parent = KtElement(text)
      println("$text: Kotlin ${KotlinFrontendTargetElementEvaluator().isAcceptableNamedParent(parent)}, host default ${hostDefault.isAcceptableNamedParent(parent)}")
    }
  },
  // kotlin-structure FILE_NAME SOURCE...: the structure view tree of a file of declarations, e.g. Main.kt "class Foo { fun bar() } x"
  "kotlin-structure" to { args ->
    val file = parse(args[0], args.drop(1).joinToString(" "))
    val builder = KotlinFrontendStructureViewFactory().getStructureViewBuilder(file)
    if (builder == null) {
      println("${file.name} (${file.fileType.name}): no structure view")
      return@to
    }
    val model = (builder as TreeBasedStructureViewBuilder).createStructureViewModel(null)
    fun show(element: StructureViewTreeElement, depth: Int) {
      println("  ".repeat(depth) + element.value)
      element.children.forEach { show(it as StructureViewTreeElement, depth + 1) }
    }
    show(model.root, 0)
    fun psi(element: PsiElement): List<PsiElement> = element.children.flatMap { listOf(it) + psi(it) }
    println("suitable: ${psi(file).joinToString { "$it=${(model as StructureViewModelBase).isSuitable(it)}" }}")
    val info = model as StructureViewModel.ElementInfoProvider
    println("root always leaf: ${info.isAlwaysLeaf(model.root)}, always shows plus: ${info.isAlwaysShowsPlus(model.root)}")
    println("presentation: ${runCatching { model.root.presentation }.exceptionOrNull()}")
  },
)
