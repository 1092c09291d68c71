/*
 * Demonstration jobs for a package vulnerability checker, keyed by name in securityJobs; each job
 * takes command-line arguments and prints what the checker's services report. Most jobs build an
 * in-memory project with securityProject first, then import a Maven pom or Gradle build file with
 * importMaven or importGradle, before any checker service is asked. Those imports read the
 * resolved dependency tree from text output through readDependencyTree and register each
 * declaration with DependencyModifierService, so later checks and fixes find them. Jobs that query
 * vulnerabilities run inside withDb, which starts the local database, points the checker's
 * registry URL at it, and stops it afterwards. Results the checker computes in the background are
 * polled with waitFor.
 */
package example

import com.android.tools.idea.gradle.dsl.api.GradleBuildModel
import com.android.tools.idea.gradle.dsl.api.ProjectBuildModel
import com.android.tools.idea.gradle.dsl.api.dependencies.ArtifactDependencyModel
import com.android.tools.idea.gradle.dsl.api.dependencies.ArtifactDependencySpec
import com.android.tools.idea.gradle.dsl.api.dependencies.DependenciesModel
import com.intellij.analysis.AnalysisScope
import com.intellij.buildsystem.model.DeclaredDependency
import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.codeInspection.CommonProblemDescriptor
import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.QuickFix
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ExternalProjectInfo
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.LibraryData
import com.intellij.openapi.externalSystem.model.project.LibraryDependencyData
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.model.project.dependencies.ArtifactDependencyNode
import com.intellij.openapi.externalSystem.model.project.dependencies.ComponentDependencies
import com.intellij.openapi.externalSystem.model.project.dependencies.DependencyScopeNode
import com.intellij.openapi.externalSystem.model.project.dependencies.ProjectDependencies
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.ElementManipulators
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCompiledElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.PsiShortNamesCache
import java.io.File
import java.nio.file.Path
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.jetbrains.idea.maven.model.MavenArtifact
import org.jetbrains.idea.maven.model.MavenArtifactNode
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.idea.maven.utils.library.RepositoryLibraryProperties
import org.jetbrains.plugins.gradle.execution.build.CachedModuleDataFinder
import org.jetbrains.plugins.gradle.model.ExternalProject
import org.jetbrains.plugins.gradle.service.project.data.ExternalProjectDataCache
import org.jetbrains.plugins.gradle.util.GradleConstants
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.literals.GrLiteralContainer
import org.jetbrains.security.RegistryKeys
import org.jetbrains.security.RemoteConfig
import org.jetbrains.security.ResourceUrl
import org.jetbrains.security.api.BuildFileProvider
import org.jetbrains.security.createPackage
import org.jetbrains.security.extension.gradle.GradleBuildFileProvider
import org.jetbrains.security.extension.gradle.workaround.DependencyModificator
import org.jetbrains.security.extension.gradle.workaround.GradleDependencyModificatorPatched
import org.jetbrains.security.extension.maven.MavenBuildFileProvider
import org.jetbrains.security.fus.PackageCheckerUsageStat
import org.jetbrains.security.inspection.VulnerableApiUsageProcessor
import org.jetbrains.security.inspection.VulnerableLibrariesGlobalInspection
import org.jetbrains.security.model.Dependency
import org.jetbrains.security.model.ModuleModel
import org.jetbrains.security.model.impl.ProjectDependenciesModelImpl
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType
import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import org.jetbrains.security.service.PackageChecker
import org.jetbrains.security.service.PackageService
import org.jetbrains.security.service.Unchecked
import org.jetbrains.security.service.Vulnerable
import org.jetbrains.security.service.VulnerableApiService
import org.jetbrains.uast.UElement
import vulnerabilitydb.LocalVulnerabilityServer

/** Starts the local vulnerability database with the data file and points the checker at it. */
fun startVulnerabilityDb(dataFile: String): LocalVulnerabilityServer =
  LocalVulnerabilityServer(Path.of(dataFile)).also { it.start(); Registry.get("jetbrains.security.package-checker.dbUrl").setValue(it.url()) }

/** A project with the checker's extensions registered, as its plugin.xml does. */
fun securityProject(dir: File): Project = ProjectImpl("demo", dir.absolutePath).also { project ->
  BuildFileProvider.EP_NAME.registerExtension(project, MavenBuildFileProvider(project))
  // Registered after the Maven provider on the same extension point; security-gradle takes the
  // first provider in the list whose supports(module) is true.
  BuildFileProvider.EP_NAME.registerExtension(project, GradleBuildFileProvider(project))
  DependencyModificator.EP_NAME.registerExtension(project, GradleDependencyModificatorPatched(project))
}

/** The first non-null answer within 5 s. */
fun <T : Any> waitFor(what: () -> T?): T? {
  // Up to 100 tries 50 ms apart, so about 5 s in all; what is called on every try, and the first
  // non-null value returns at once.
  repeat(100) { what()?.let { return it }; Thread.sleep(50) }
  // Every try gave null, so callers either fall back to a default or read the value once more.
  return null
}

/**
 * Splits "g:a:v" into a Maven package; parts after the third are ignored, and fewer than three
 * parts throws an index error.
 */
fun pkg(coordinates: String): Package = coordinates.split(':').let { Package(PackageType.maven, it[0], it[1], it[2]) }

/**
 * The children list is mutable because readDependencyTree appends to a node after creating it, as
 * deeper lines arrive.
 */
class TreeNode(val group: String, val name: String, val version: String, val children: MutableList<TreeNode> = mutableListOf())

/** Reads the output of `mvn dependency:tree` or `gradle dependencies`: one artifact a line, nested by indentation. */
fun readDependencyTree(file: File): List<TreeNode> {
  /**
   * Top-level artifacts of the forest.
   */
  val roots = mutableListOf<TreeNode>()
  /**
   * Path from the root to the last node added; its size is the depth of that node plus one.
   */
  val stack = mutableListOf<TreeNode>()
  for (line in file.readLines()) {
    // The artifact starts at the first letter or digit; everything before it is tree drawing such
    // as "|  +- " or "\--- ".
    val start = line.indexOfFirst { it.isLetterOrDigit() }
    // Lines that start at column 0 or have no '+' or '\' branch mark are skipped, including the
    // root project line and prefixed log lines such as "[INFO] +- ...", whose first letter sits
    // inside the prefix.
    if (start <= 0 || line.take(start).none { it == '+' || it == '\\' }) continue
    // Only the text up to the first space counts, which drops suffixes like " (*)" and " -> 1.2".
    val parts = line.substring(start).substringBefore(' ').split(':')
    // Entries without group, name and version, such as "project :lib" or "g:a -> 1.2", are
    // skipped.
    if (parts.size < 3) continue
    // A Gradle conflict line "g:a:1.0 -> 1.2" yields 1.2. Without an arrow, Maven's
    // "g:a:jar:1.0:compile" (5 parts) and "g:a:jar:cls:1.0:compile" (6 parts) both yield 1.0 from
    // parts[size - 2], while Gradle's "g:a:1.0" (3 parts) yields parts[2].
    val version = line.substringAfter(" -> ", "").substringBefore(' ').ifEmpty { if (parts.size >= 5) parts[parts.size - 2] else parts[2] }
    // Gradle indents 5 columns a level and marks branches with "---"; Maven indents 3. So "+---
    // g:a:1.0" gives 5/5-1 = 0, "|    \--- g:b:2.0" gives 10/5-1 = 1, and Maven's "|  \-
    // g:c:jar:2.0:compile" gives 6/3-1 = 1.
    val depth = start / (if ("---" in line) 5 else 3) - 1
    // Pops back to the parent level; a line deeper than the stack allows attaches to the deepest
    // node there is.
    while (stack.size > depth) stack.removeAt(stack.lastIndex)
    val node = TreeNode(parts[0], parts[1], version)
    (stack.lastOrNull()?.children ?: roots) += node
    // Pushed so that the following, deeper lines become its children.
    stack += node
  }
  return roots
}

/** A declaration in a build file, as the host's parser gives it. */
open class DeclarationElement(private val file: PsiFile, private val label: String) : NavigatablePsiElement {
  /**
   * Only file, text and navigation are overridden; navigation just prints the label with the file
   * name.
   */
  override fun getContainingFile(): PsiFile = file
  override fun getText(): String = label
  override fun navigate(requestFocus: Boolean) = println("navigate -> ${getText()} in ${file.name}")
  override fun canNavigate() = true
}

/** A Groovy string literal of a build.gradle declaration. */
class GradleLiteral(file: PsiFile, var notation: String) : DeclarationElement(file, notation), GrLiteralContainer {
  /**
   * Value and text both follow the mutable notation, so rewriting notation changes what this same
   * literal reports.
   */
  override fun getValue(): Any = notation
  override fun getText(): String = notation
}

/** Imports the Maven project of the pom into a module named after it; the resolved tree comes from `mvn dependency:tree` output. */
fun importMaven(project: Project, pom: File, tree: File?): Module {
  // The local repository is taken as .m2/repository under the user's home.
  val mavenProject = MavenProject(pom, File(System.getProperty("user.home"), ".m2/repository"))
  val pomFile = mavenProject.file
  // The module file sits beside the pom and is named after the Maven project's display name.
  val module = ModuleManager.getInstance(project).newModule(pomFile.parent.path + "/" + mavenProject.displayName + ".iml", "JAVA_MODULE")
  ModuleRootManager.getInstance(module).addContentRoot(pomFile.parent)
  // The pom must be resolvable as PSI, or this throws.
  val pomPsi = PsiManager.getInstance(project).findFile(pomFile)!!
  for (it in mavenProject.dependencies) {
    // Each declaration is labelled "<dependency> group:artifact" and points into the pom PSI, so
    // navigation and fixes have an element to work on.
    val element = DeclarationElement(pomPsi, "<dependency> ${it.groupId}:${it.artifactId}")
    DependencyModifierService.getInstance(project).declare(module, DeclaredDependency(UnifiedDependency(it.groupId, it.artifactId, it.version), element))
  }
  // Every tree node becomes a compile-scope jar artifact, with its children converted recursively.
  fun TreeNode.toMaven(): MavenArtifactNode =
    MavenArtifactNode(MavenArtifact(group, name, version, "jar", null, "compile", File(".")), children.map { it.toMaven() })
  // Without a tree file the Maven project gets no resolved tree at all.
  if (tree != null) mavenProject.setDependencyTree(readDependencyTree(tree).map { it.toMaven() })
  // Links the Maven project to the module, which security-maven relies on when it looks the pom up
  // through findProject(module).
  MavenProjectsManager.getInstance(project).addProject(mavenProject, module)
  return module
}

/** Imports the Gradle project of the build file as module ":app" (IDE module "demo.app.main"); its resolved tree comes from `gradle dependencies` output. */
fun importGradle(project: Project, buildFile: File, tree: File): Module {
  // Parent of the absolute path, so a bare relative file name still has a directory.
  val dir = buildFile.absoluteFile.parentFile
  // The module file name is what gives the module its name, "demo.app.main".
  val module = ModuleManager.getInstance(project).newModule("${dir.path}/demo.app.main.iml", "JAVA_MODULE")
  ModuleRootManager.getInstance(module).addContentRoot(LocalFileSystem.getInstance().findFileByIoFile(dir)!!)
  // Marks the module as owned by the Gradle system, rooted at the build file's directory.
  ExternalSystemModulePropertyManager.getInstance(module).setExternalOptions(GradleConstants.SYSTEM_ID.id, dir.path)
  val root = DataNode(ProjectKeys.PROJECT, ProjectData(GradleConstants.SYSTEM_ID, "demo", dir.path, dir.path), null)
  // A single external project with id ":app", this build file and no child projects.
  root.createChild(ExternalProjectDataCache.KEY, object : ExternalProject {
    override fun getId() = ":app"
    override fun getBuildFile() = buildFile.absoluteFile
    override fun getChildProjects() = emptyMap<String, ExternalProject>()
  })
  // The module node that the dependency graph, the libraries and the cached module data below all
  // hang from.
  val moduleNode = root.createChild(ProjectKeys.MODULE, ModuleData(":app", GradleConstants.SYSTEM_ID, "JAVA_MODULE", "demo.app", dir.path, dir.path))
  val resolved = readDependencyTree(tree)
  fun TreeNode.toGradle(): ArtifactDependencyNode = ArtifactDependencyNode(group, name, version, children.map { it.toGradle() })
  // The whole resolved forest is placed under one component named "main".
  moduleNode.createChild(ProjectKeys.DEPENDENCIES_GRAPH, ProjectDependencies(listOf(
    ComponentDependencies("main", DependencyScopeNode(resolved.map { it.toGradle() })))))
  // Flattens the forest in pre-order, each node before its descendants.
  fun libraries(nodes: List<TreeNode>): List<TreeNode> = nodes.flatMap { listOf(it) + libraries(it.children) }
  // A library reached under several parents, such as g:a:1.0 twice, becomes a single library
  // dependency.
  libraries(resolved).distinctBy { "${it.group}:${it.name}:${it.version}" }.forEach {
    moduleNode.createChild(ProjectKeys.LIBRARY_DEPENDENCY, LibraryDependencyData(LibraryData(it.group, it.name, it.version)))
  }
  // The project data must be registered before the module data is cached on the next line.
  ProjectDataManager.getInstance().updateExternalProjectData(project, ExternalProjectInfo(GradleConstants.SYSTEM_ID, dir.path, root))
  // Caches this module node for the module so lookups by module can find it.
  CachedModuleDataFinder.getInstance(project).cacheModuleData(module, moduleNode)
  // the declarations of the build file, as the host's Groovy parser reads them
  val buildPsi = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(buildFile)!!)!!
  // Matches an indented configuration word, an optional "(", and a quoted notation with at least
  // one colon: both `implementation 'g:a:1.0'` and `api("g:a")` match, while map-style or variable
  // declarations do not.
  val artifacts = buildFile.readLines().mapNotNull { Regex("""^\s*(\w+)\s*\(?\s*['"]([^'"\s]+:[^'"\s]+)['"]""").find(it) }.map { match ->
    val (configuration, notation) = match.destructured
    // The first two colon-separated parts are group and name.
    val (group, name) = notation.split(':')
    // A two-part notation such as "g:a" has no version, so version is null.
    val version = notation.split(':').getOrNull(2)
    // The same literal backs both the declared dependency and the build model entry, so an edit to
    // it is seen through both.
    val literal = GradleLiteral(buildPsi, notation)
    DependencyModifierService.getInstance(project).declare(module, DeclaredDependency(UnifiedDependency(group, name, version, configuration), literal))
    ArtifactDependencyModel(configuration, ArtifactDependencySpec(group, name, version), literal)
  }
  // The build model holds only the artifacts matched above.
  ProjectBuildModel.get(project).setModuleBuildModel(module, GradleBuildModel(DependenciesModel(artifacts)))
  // A text replacement on a GradleLiteral rewrites its notation in place and returns the same
  // element; this is what lets security-gradle read the updated notation back from the declared
  // dependencies.
  ElementManipulators.register(GradleLiteral::class.java) { literal, text -> literal.also { it.notation = text } }
  return module
}

/** Runs the global inspection over the whole project and returns what it found. */
fun runGlobalInspection(project: Project): List<CommonProblemDescriptor> {
  // Filled by the inspection's callback, one batch of problems at a time.
  val found = mutableListOf<CommonProblemDescriptor>()
  VulnerableLibrariesGlobalInspection().runInspection(AnalysisScope(project), InspectionManager.getInstance(project),
                                                      GlobalInspectionContext(project)) { _, problems -> found += problems }
  // Sorted by description so the printed order is stable.
  return found.sortedBy { it.descriptionTemplate }
}

/**
 * Turns each list item into its own line indented by four spaces and strips every other tag:
 * "<ul><li>a</li><li>b</li></ul>" becomes "a\n    b".
 */
private fun plain(html: String) = html.replace(Regex("<li>"), "\n    ").replace(Regex("<[^>]+>"), "").trim()

/** Prints every module model of the project once [ready] holds for them (5 s at most). */
private fun printModels(project: Project, ready: (Set<ModuleModel>) -> Boolean) {
  // The project's dependency model service; its module set is filled in the background.
  val model = project.getService(ProjectDependenciesModelImpl::class.java)
  // The wait result is dropped: after 5 s without ready, the current models are printed anyway.
  waitFor { model.modules.value.takeIf(ready) }
  model.modules.value.sortedBy { it.id }.forEach(::printModel)
}

private fun printModel(model: ModuleModel) {
  println("${model.id}:")
  // Prints the dependency, then its children recursively, two spaces deeper per level.
  fun print(dependency: Dependency, indent: String) {
    println("$indent${dependency.pkg.coordinates}")
    dependency.children.forEach { print(it, "$indent  ") }
  }
  model.dependencies.value.forEach { print(it, "  ") }
  // Only top-level dependencies are navigated; ones whose data context has no navigatable are
  // skipped.
  model.dependencies.value.forEach { it.dataContext.getData(CommonDataKeys.NAVIGATABLE)?.navigate(true) }
}

/**
 * Starts the database, runs the job with it and returns the job's result.
 */
private fun <T> withDb(data: String, run: (LocalVulnerabilityServer) -> T): T {
  val server = startVulnerabilityDb(data)
  try {
    return run(server)
  } finally {
    // Runs even when the job throws, so the server never outlives its job.
    server.stop()
  }
}

/** A compiled library class. */
class CompiledClass(private val fqn: String) : PsiClass, PsiCompiledElement {
  /**
   * Only the qualified name is overridden; it is the key the usage checks below look classes up
   * by.
   */
  override fun getQualifiedName() = fqn
}

/**
 * Maps each job name to its handler, which receives the remaining command-line arguments; the
 * comment above each entry gives its argument form.
 */
val securityJobs: Map<String, (List<String>) -> Unit> = mapOf(
  // security-inspect DATA POM [TREE]: the global inspection of the Maven module, its fixes applied
  "security-inspect" to { args ->
    withDb(args[0]) {
      val pom = File(args[1]).absoluteFile
      val project = securityProject(pom.parentFile)
      // The optional third argument is the resolved tree in `mvn dependency:tree` form.
      val module = importMaven(project, pom, args.getOrNull(2)?.let(::File))
      val problems = runGlobalInspection(project)
      // Each problem prints as plain text together with its fix names, or "none" when it has no
      // fix.
      for (problem in problems) println("${plain(problem.descriptionTemplate)}\n  fix: ${problem.fixes.joinToString { it.name }.ifEmpty { "none" }}")
      @Suppress("UNCHECKED_CAST")
      problems.forEach { problem -> problem.fixes.forEach { (it as QuickFix<CommonProblemDescriptor>).applyFix(project, problem) } }
      println("declared after the fixes:")
      // Read after the fixes, so this shows the declarations as the fixes left them.
      DependencyModifierService.getInstance(project).declaredDependencies(module).forEach { println("  ${it.unifiedDependency.displayName}") }
      val group = PackageCheckerUsageStat().group
      // Shows the usage group's id and version together with the events recorded.
      println("usage events (${group.id} v${group.version}): ${EventLogGroup.logged}")
    }
  },
  // security-status DATA "LIBRARY NAME"...: the background status of each project library
  "security-status" to { args ->
    withDb(args[0]) {
      val project = securityProject(File(".").absoluteFile)
      // Libraries are created in the project-level table, one per name argument.
      val table = LibraryTablesRegistrar.getInstance().getLibraryTable(project)
      // Libraries that createPackage cannot map to a package return null and are left out.
      val packages = args.drop(1).mapNotNull { createPackage(table.createLibrary(it)) }
      val checker = PackageChecker.getInstance(project)
      for (pkg in packages) {
        // Waits for the background check to leave Unchecked; after 5 s it reads the status once
        // more, which may still be Unchecked.
        val status = waitFor { checker.packageStatus(pkg).takeIf { it !is Unchecked } } ?: checker.packageStatus(pkg)
        // Severity and CVE list are printed only for a Vulnerable status.
        val details = (status as? Vulnerable)?.let { " ${it.maxSeverity.type} ${it.maxSeverity.score} ${it.vulnerablePackage.vulnerabilities.map { v -> v.cve }}" }
        println("${pkg.coordinates}: ${status::class.simpleName}${details.orEmpty()}")
      }
    }
  },
  // security-check DATA G:A:V...: the on-demand check of the packages
  "security-check" to { args ->
    withDb(args[0]) {
      val checker = PackageChecker.getInstance(securityProject(File(".").absoluteFile))
      println("checker enabled: ${checker.isEnabled()}")
      // One result per package found; arguments go through pkg, so each must be "g:a:v".
      for (found in checker.getVulnerabilities(args.drop(1).map(::pkg))) {
        // The safe version comes from the call to action, or "none" when there is none.
        println("${found.pkg.coordinates}: ${found.vulnerabilities.map { "${it.cve} ${it.cvssScore} ${it.title}" }}; safe version: ${found.callToAction?.newVersion ?: "none"}")
      }
    }
  },
  // security-report-fp DATA G:A:V CVE: reports the finding as a false positive to the database
  "security-report-fp" to { args ->
    withDb(args[0]) { server ->
      val checker = PackageChecker.getInstance(securityProject(File(".").absoluteFile))
      // The same "g:a:v" form as security-check.
      val pkg = pkg(args[1])
      // Uses the database's own record for the CVE when the package has one.
      val vulnerability = checker.getVulnerabilities(listOf(pkg)).flatMap { it.vulnerabilities }.find { it.cve == args[2] }
                          ?: Vulnerability(args[2], "", 0f, "", null)
      checker.reportFP(pkg, vulnerability)
      // Polls until the database has recorded at least one false positive, or prints an empty list
      // after 5 s.
      println("false positives recorded by the database: ${waitFor { server.falsePositives.takeIf { it.isNotEmpty() } } ?: emptyList<String>()}")
    }
  },
  // security-api-usage DATA SOURCE_FILE "LIBRARY NAME" CLASS...: uses of the library's classes from a source file of module "app"
  "security-api-usage" to { args ->
    withDb(args[0]) {
      // The source file must exist, or this throws.
      val source = LocalFileSystem.getInstance().findFileByIoFile(File(args[1]).absoluteFile)!!
      // The project and module are rooted at the source file's folder.
      val project = securityProject(File(source.parent.path))
      val module = ModuleManager.getInstance(project).newModule(source.parent.path + "/app.iml", "JAVA_MODULE")
      ModuleRootManager.getInstance(module).addContentRoot(source.parent)
      // The library is added to the module under the given name, not to the project table.
      ModuleRootManager.getInstance(module).moduleLibraryTable.createLibrary(args[2])
      // Each class name becomes a compiled class registered under the module, so the service can
      // find the library's classes.
      val classes = args.drop(3).map(::CompiledClass).onEach { PsiShortNamesCache.getInstance(project).registerClass(module, it) }
      val service = VulnerableApiService.getInstance(module)
      // Waits until any class is reported vulnerable, since that status is filled in the
      // background; the found class itself is not used.
      waitFor { classes.find { service.isVulnerable(it.qualifiedName).isVulnerable } }
      // Collects the problems that the processor below reports.
      val holder = ProblemsHolder()
      val use = object : UElement {
        // The use site is an element in the source file labelled "use".
        override fun getSourcePsi(): PsiElement = DeclarationElement(PsiManager.getInstance(project).findFile(source)!!, "use")
      }
      for (target in classes) {
        println("${target.qualifiedName}: vulnerable=${service.isVulnerable(target.qualifiedName).isVulnerable}")
        // Each class is processed as a reference from that use site; only those the processor
        // judges vulnerable add problems to the holder.
        VulnerableApiUsageProcessor(holder).processReference(use, target, null)
      }
      // Multi-line messages are flattened with " | " so each problem stays on one line.
      holder.results.forEach { println("problem in ${it.key.containingFile.name}: ${it.value.replace("\n", " | ")}") }
    }
  },
  // security-maven POM [TREE]: the Maven build file as the checker sees it, and its model
  "security-maven" to { args ->
    val pom = File(args[0]).absoluteFile
    val project = securityProject(pom.parentFile)
    // The optional second argument is the resolved tree.
    val module = importMaven(project, pom, args.getOrNull(1)?.let(::File))
    val service = PackageService.getInstance(project)
    // Finds the pom through the Maven project that importMaven registered for this module.
    val pomPsi = PsiManager.getInstance(project).findFile(MavenProjectsManager.getInstance(project).findProject(module)!!.file)!!
    println("build file: ${service.isBuildFile(pomPsi)}")
    println("imported: ${service.importedDependencies(pomPsi).map { it.coordinates }}")
    println("declared in the module: ${service.declaredDependencies(module).map { it.pkg.coordinates }}")
    println("declared in the file: ${service.declaredDependencies(pomPsi).map { "${it.pkg.coordinates} @ ${it.psiElement?.text}" }}")
    // Sorted by coordinates for stable output; each entry lists the declared packages that bring
    // that package in.
    println("brought in by: ${service.calculateRoots(pomPsi, emptyList()).entries.sortedBy { it.key.coordinates }.map { "${it.key.coordinates} <- ${it.value.map { p -> p.coordinates }}" }}")
    // Waits until a model for this module exists before printing.
    printModels(project) { it.any { m -> m.platformModule == module } }
  },
  // security-gradle BUILD_FILE TREE [G:A:V=NEW_VERSION]: the Gradle build file as the checker sees it; the update edits the declaration
  "security-gradle" to { args ->
    val buildFile = File(args[0]).absoluteFile
    val project = securityProject(buildFile.parentFile)
    val module = importGradle(project, buildFile, File(args[1]))
    // Throws when no registered provider supports the module.
    val provider = BuildFileProvider.EP_NAME.getExtensionList(project).first { it.supports(module) }
    val psi = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(buildFile)!!)!!
    // Build-file support is polled until true, and prints false if it never turns true within 5 s.
    println("${module.name}: Gradle module=${provider.supports(module)}, build file=${waitFor { provider.supports(psi).takeIf { it } } ?: false}")
    println("imported: ${provider.importedPackages(psi).map { it.coordinates }}")
    println("declared: ${provider.declaredPackages(module).map { it.pkg.coordinates }}")
    println("brought in by: ${provider.getRoots(psi, emptyList()).map { "${it.key.coordinates} <- ${it.value.map { p -> p.coordinates }}" }}")
    // "g:a:v=2.0" updates package g:a:v to version 2.0.
    args.getOrNull(2)?.let { update ->
      provider.updatePackageDeclaration(module, pkg(update.substringBefore('=')), update.substringAfter('='))
      // Reads the notations back from the same literals that importGradle declared.
      val literals = DependencyModifierService.getInstance(project).declaredDependencies(module).mapNotNull { it.psiElement as? GradleLiteral }
      println("declarations after the update: ${literals.map { it.notation }}")
    }
    // Same wait as in security-maven.
    printModels(project) { it.any { m -> m.platformModule == module } }
  },
  // security-model [MODULE=]"LIBRARY NAME"...: the dependency models of plain modules and project libraries, and where each dependency leads
  "security-model" to { args ->
    val project = securityProject(File(".").absoluteFile)
    // Counts only libraries that yield a package, as the target for the wait below.
    var packages = 0
    for (arg in args) {
      // "mod=Lib" selects module "mod", creating it when absent; an argument without '=' gives no
      // module.
      val module = arg.substringBefore('=', "").takeIf { it.isNotEmpty() }?.let {
        ModuleManager.getInstance(project).findModuleByName(it) ?: ModuleManager.getInstance(project).newModule("$it.iml", "JAVA_MODULE")
      }
      // Without a module the library goes to the project table.
      val table = if (module == null) LibraryTablesRegistrar.getInstance().getLibraryTable(project) else ModuleRootManager.getInstance(module).moduleLibraryTable
      // With no '=', substringAfter returns the whole argument, so "Lib" and "mod=Lib" both give
      // the name "Lib".
      if (createPackage(table.createLibrary(arg.substringAfter('='))) != null) packages++
    }
    // Waits until the top-level dependencies across all models number at least as many as the
    // packages created.
    printModels(project) { models -> models.sumOf { it.dependencies.value.size } >= packages }
  },
  // security-package "LIBRARY NAME"[=G:A:V]...: the package of each library (G:A:V gives its repository coordinates)
  "security-package" to { args ->
    val project = securityProject(File(".").absoluteFile)
    for (arg in args) {
      // "Lib=g:a:v" attaches repository coordinates; a bare "Lib" gives null properties.
      val properties = arg.substringAfter('=', "").takeIf { it.isNotEmpty() }?.split(':')?.let { RepositoryLibraryProperties(it[0], it[1], it[2]) }
      val library = LibraryTablesRegistrar.getInstance().getLibraryTable(project).createLibrary(arg.substringBefore('='), properties)
      // Prints the coordinates that createPackage derives, or "no package" when it returns null.
      println("${library.name}: ${createPackage(library)?.coordinates ?: "no package"}")
    }
  },
  // security-config [DB_URL]: the registry settings and the database URL in use
  "security-config" to { args ->
    args.firstOrNull()?.let { RemoteConfig.setDbUrl(ResourceUrl(it, LocalDateTime.now().plusDays(1))) }
    // Prints the URL that getDbUrl resolves inside runBlocking next to the default and the
    // registry key, so an override set just above can be compared with both.
    println("database: ${runBlocking { RemoteConfig.getDbUrl() }.url} (default ${RemoteConfig.defaultDbUrl.url}, registry ${RegistryKeys.databaseUrl})")
    // The three feature flags read from the registry.
    println("find usages: ${RegistryKeys.findUsagesFeature}, report false positives: ${RegistryKeys.reportFalsePositive}, account: ${RegistryKeys.useJba}")
  },
)
