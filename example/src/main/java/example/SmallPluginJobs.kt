/*
 * Maps job names to small command-line jobs. Each job builds a few plugin objects from its string
 * arguments, calls one piece of plugin logic and prints what comes back. The jobs share no state:
 * each lambda reads only its own argument list and writes only to standard output. StringToken and
 * OTHER_TOKEN serve the scss-forward job, which builds a forward rule by hand from tokens, so the
 * rule's prefix and target lookup run without a parser.
 */
package example

import com.intellij.javaee.appServers.deployment.DeploymentModel
import com.intellij.javaee.appServers.supportProvider.AppServerSupportContributor.SetupSubject
import com.intellij.lang.Language
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.TokenType
import com.intellij.psi.css.CssString
import com.intellij.psi.css.impl.CssElementTypes
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IStubFileElementType
import com.intellij.util.Urls
import com.intellij.util.indexing.FileContent
import com.jetbrains.plugins.meteor.runner.MeteorFileFinder
import com.jetbrains.plugins.meteor.runner.MeteorV8DebugProcess
import com.jetbrains.plugins.meteor.runner.MeteorWipDebugProcess
import org.jetbrains.completion.full.line.hardware.FullLineHardwareInfoService
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.RemoteVmConnection
import org.jetbrains.idea.tomcat.TomcatDeploymentModelBase
import org.jetbrains.idea.tomcat.server.TomcatLocalModel
import org.jetbrains.idea.tomcat.server.TomcatSupportContributor
import org.jetbrains.idea.tomcat.server.WSL_REGEX
import org.jetbrains.idea.tomcat.server.WslConfiguration
import org.jetbrains.jps.javaee.model.JpsJavaeeExtension
import org.jetbrains.jps.jpa.model.impl.JpsJpaDescriptorsPackagingElementImpl
import org.jetbrains.jps.jpa.model.impl.JpsJpaModuleExtensionImpl
import org.jetbrains.jps.model.JpsElementContainer
import org.jetbrains.jps.model.module.JpsModule
import org.jetbrains.jps.model.module.JpsModuleReference
import org.jetbrains.plugins.less.psi.LessFileElementType
import org.jetbrains.plugins.sass.include.SassScssFileIncludeProvider
import org.jetbrains.plugins.scss.psi.SassScssFileElementType
import org.jetbrains.plugins.scss.psi.SassScssForwardAtRuleImpl
import org.jetbrains.wip.WipVm
import java.io.File

/** A string token of a stylesheet, as the host's CSS parser makes it, in the file it was parsed from. */
private class StringToken(text: String, private val file: PsiFile?) : LeafPsiElement(CssElementTypes.CSS_STRING, text), CssString {
  /**
   * Drops the first and last character, which are the quotes, so "src/list" in quotes gives
   * src/list; the tokenizer below only produces quoted tokens that have both quotes, so the text
   * always has at least two characters.
   */
  override fun getValue() = text.substring(1, text.length - 1)

  /**
   * Returns the file passed in, which is null when the job got no stylesheet argument or it could
   * not be found; the forward rule resolves its targets through this file.
   */
  override fun getContainingFile() = file
}

private val OTHER_TOKEN = IElementType("OTHER", Language.ANY)

val smallPluginJobs: Map<String, (List<String>) -> Unit> = mapOf(
  // tomcat-url SERVER_URL [CONTEXT_PATH | other]...: the deployments of a Tomcat run configuration
  "tomcat-url" to { args ->
    val deployments = args.drop(1).map { if (it == "other") object : DeploymentModel {} else TomcatDeploymentModelBase(it) }
    // The deployments are handed over as a supplier together with the server URL; "other" produces
    // a bare DeploymentModel rather than a Tomcat one, so the contributor also sees a deployment
    // that is not Tomcat's.
    val subject = SetupSubject({ deployments }, args[0])
    object : TomcatSupportContributor() {}.setup(TomcatLocalModel(), subject)
    // urlToOpen is read only after setup has run on the subject.
    println("url to open: ${subject.urlToOpen}")
  },
  // wsl-path PATH...
  "wsl-path" to { args ->
    for (path in args) {
      // matchEntire needs the whole path to match, not just a prefix; group 1 is printed as the
      // root and group 2 goes into a WslConfiguration with "wsl.exe".
      val match = WSL_REGEX.matchEntire(path)
      println(if (match == null) "$path: not a WSL path" else "$path: root ${match.groupValues[1]}, ${WslConfiguration("wsl.exe", match.groupValues[2])}")
    }
  },
  // jpa-descriptors MODULE REFERENCED_MODULE [FILE=OUTPUT_DIR...]: with no files the module has no JPA facet
  "jpa-descriptors" to { args ->
    val module = object : JpsModule {
      // Created once per module so that getContainer returns the same object every time; the
      // extension set on it below is then seen later through the module reference.
      private val container = JpsElementContainer()
      override fun getName() = args[0]
      override fun getContainer() = container
    }
    // The JPA extension is only attached when at least one FILE=OUTPUT_DIR argument follows the
    // two module names.
    if (args.size > 2) {
      // "persistence.xml=META-INF" becomes the descriptor ("persistence.xml", "META-INF"); an
      // argument with no '=' keeps its whole text as the file.
      val descriptors = args.drop(2).map { JpsJavaeeExtension.Descriptor(it.substringBefore('='), it.substringAfter('=', "")) }
      module.container.setChild(JpsJpaModuleExtensionImpl.ROLE, JpsJpaModuleExtensionImpl(descriptors))
    }
    // The reference resolves to the module only when REFERENCED_MODULE equals MODULE, and
    // otherwise to null.
    val element = JpsJpaDescriptorsPackagingElementImpl(JpsModuleReference { module.takeIf { it.name == args[1] } })
    println("substitution: ${element.substitution}")
    // Compares identity, so this shows whether the copy shares the very same reference object.
    println("copy keeps the reference: ${element.createElementCopy().moduleReference === element.moduleReference}")
  },
  // file-element-types less|sass|scss...
  "file-element-types" to { args ->
    val types = mapOf("less" to LessFileElementType.LESS_FILE, "sass" to SassScssFileElementType.SASS_FILE, "scss" to SassScssFileElementType.SCSS_FILE)
    for (name in args) {
      // getValue throws NoSuchElementException for a name other than less, sass or scss.
      val type = types.getValue(name) as IStubFileElementType
      println("$name: debug name ${type.debugName}, external id ${type.externalId}, stub version ${type.stubVersion}")
    }
  },
  // sass-includes FOLDER: the include entries of each stylesheet in the folder
  "sass-includes" to { args ->
    val provider = SassScssFileIncludeProvider()
    // The callback runs once for each file type the provider registers.
    provider.registerFileTypesUsedForIndexing { println("${provider.id} indexes ${it.name} files") }
    // Recursive walk over regular files only, sorted by path so the output order does not depend
    // on the file system.
    for (file in File(args[0]).walk().filter { it.isFile }.sorted()) {
      // Fails with a NullPointerException if the virtual file system cannot find the file.
      val vf = LocalFileSystem.getInstance().findFileByIoFile(file)!!
      val name = file.relativeTo(File(args[0])).path
      // Files the provider rejects are reported and skipped, so only accepted files get a
      // FileContent.
      if (!provider.acceptFile(vf)) { println("$name: not indexed by ${provider.id}"); continue }
      val content = object : FileContent {
        override fun getFile(): VirtualFile = vf
        // The text is read from disk on each call rather than cached.
        override fun getContentAsText(): CharSequence = file.readText()
      }
      println("$name: ${provider.getIncludeInfos(content).map { it.path }}")
    }
  },
  // scss-forward RULE [STYLESHEET]: e.g. '@forward "src/list" as list-*;' in the stylesheet, next to which its targets are looked up
  "scss-forward" to { args ->
    val stylesheet = args.getOrNull(1)?.let { File(it).absoluteFile }
    // Null when no stylesheet is given or it is not found, in which case the string tokens carry
    // no containing file.
    val file = stylesheet?.let { LocalFileSystem.getInstance().findFileByIoFile(it) }?.let { PsiManager.getInstance(ProjectImpl("sass", stylesheet.parent)).findFile(it) }
    val rule = SassScssForwardAtRuleImpl()
    // Splits into whitespace runs, double- or single-quoted strings, runs of word characters, '@'
    // and '-', or any single other character; '@forward "src/list" as list-*;' gives @forward, the
    // string, as, list-, * and ; with whitespace tokens between them.
    for (token in Regex("""\s+|"[^"]*"|'[^']*'|[\w@-]+|.""").findAll(args[0]).map { it.value }) {
      // The branches are checked in order; "*" is tested before the letter check, and "@forward"
      // falls through to OTHER_TOKEN.
      rule.addChild(when {
        token.isBlank() -> LeafPsiElement(TokenType.WHITE_SPACE, token)
        token[0] == '"' || token[0] == '\'' -> StringToken(token, file)
        token == "*" -> LeafPsiElement(CssElementTypes.CSS_ASTERISK, token)
        token[0].isLetter() -> LeafPsiElement(CssElementTypes.CSS_IDENT, token)
        else -> LeafPsiElement(OTHER_TOKEN, token)
      })
    }
    // Quoted so that an empty prefix still shows.
    println("prefix: \"${rule.prefix}\"")
    println("target files: ${rule.resolveTargetFiles().map { it.virtualFile.path }}")
  },
  // meteor-source-map PROJECT_DIR MAP_URL SOURCE_URL...
  "meteor-source-map" to { args ->
    val project = ProjectImpl("meteor", args[0])
    val baseUrl = Urls.parse(args[1])
    // One debug process per protocol, each with its own file finder, both bound to the same
    // project.
    val processes = listOf(
      "V8" to MeteorV8DebugProcess({ project }, object : RemoteVmConnection<Vm>() {}, MeteorFileFinder(), null),
      "Chrome" to MeteorWipDebugProcess({ project }, MeteorFileFinder(), object : RemoteVmConnection<WipVm>() {}))
    // Only checked against null, to show whether the finder builds a Meteor resolver for these
    // sources.
    val meteor = MeteorFileFinder().createMeteorSourceMapSourceResolver(args.drop(2), null, baseUrl, null, project) != null
    println("resolver: ${if (meteor) "Meteor's" else "the debugger's default"}")
    for ((protocol, process) in processes) {
      val resolver = process.createSourceMapSourceResolver(args.drop(2), null, baseUrl, true, null, false)
      // Pairs each raw source with its canonicalized URL; zip stops at the shorter of the two
      // lists.
      resolver.rawSources.zip(resolver.canonicalizedUrls).forEach { (source, url) -> println("$protocol: $source -> $url") }
    }
  },
  // hardware-check: whether this machine can run local completion models
  "hardware-check" to {
    val service = FullLineHardwareInfoService.instance
    println("first call: ${service.getIsCompatibleOrCheckAsync()}")
    // Polls every 50 ms for at most 10 seconds until the check has a result; if the deadline
    // passes first, the next line prints null.
    val deadline = System.currentTimeMillis() + 10_000
    while (service.getIsCompatible() == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
    println("checked: ${service.getIsCompatible()}")
    // Called again after the check, to compare with the first call's answer.
    println("later call: ${service.getIsCompatibleOrCheckAsync()}")
  },
)
