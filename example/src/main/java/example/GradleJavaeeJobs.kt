/*
 * Reproduces the Gradle import of a Java web project without running Gradle. importWar builds a
 * project, a module, libraries and dependency modules from the folder layout, describes one War,
 * and hands them to the Java EE data service helper, which returns the artifacts by path. The
 * gradle-war job runs that import and prints each web facet and artifact with the folder replaced
 * by <dir>. It then stores the Gradle war task paths on each artifact, commits them, and prints
 * what two task providers produce for full and incremental builds.
 */
package example

import com.intellij.facet.FacetManager
import com.intellij.javaee.web.facet.WebFacet
import com.intellij.openapi.externalSystem.model.execution.ExternalTaskPojo
import com.intellij.openapi.externalSystem.model.project.ExternalSystemSourceType
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.service.project.ProjectStructureHelper
import com.intellij.openapi.externalSystem.service.project.manage.ModuleDataService.MODULE_DATA_KEY
import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.DependencyScope
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.impl.LibraryOrderEntryImpl
import com.intellij.openapi.roots.impl.ModuleOrderEntryImpl
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.packaging.artifacts.Artifact
import com.intellij.packaging.artifacts.ArtifactManager
import com.intellij.task.impl.ArtifactBuildTaskImpl
import com.intellij.task.impl.ProjectModelBuildTaskImpl
import com.intellij.util.containers.MultiMap
import java.io.File
import org.gradle.util.GradleVersion
import org.jetbrains.plugins.gradle.execution.build.GradleBuildTasksProvider
import org.jetbrains.plugins.gradle.javaee.ArtifactProjectComputable
import org.jetbrains.plugins.gradle.javaee.GradleArtifactProperties
import org.jetbrains.plugins.gradle.javaee.GradleArtifactPropertiesProvider
import org.jetbrains.plugins.gradle.model.data.War
import org.jetbrains.plugins.gradle.model.data.WarDirectory
import org.jetbrains.plugins.gradle.model.data.WebConfigurationModelData
import org.jetbrains.plugins.gradle.model.data.WebResource
import org.jetbrains.plugins.gradle.service.project.data.javaee.JavaEEGradleDataServiceHelper
import org.jetbrains.plugins.gradle.util.GradleConstants
import org.jetbrains.plugins.gradle.service.project.data.javaee.GradleArtifactProperties as ImportedArtifactProperties
import org.jetbrains.plugins.gradle.service.project.data.javaee.GradleArtifactPropertiesProvider as ImportedArtifactPropertiesProvider
import org.jetbrains.plugins.gradle.service.project.data.javaee.JeeArtifactBuildTasksProvider as ArtifactTargetsProvider

/** A library of one jar, as the Gradle import makes for each dependency. */
private fun jarLibrary(jar: File) = object : Library {
  override fun getName() = jar.nameWithoutExtension
  // Only class roots list the jar, as a file URL; any other root type is empty.
  override fun getUrls(rootType: OrderRootType) = if (rootType == OrderRootType.CLASSES) arrayOf(VfsUtilCore.pathToUrl(jar.path)) else arrayOf()
}

/**
 * The external id is the name after a colon, for example :shop, with the given group and version
 * 1.0.
 */
private fun moduleData(name: String, group: String, path: String) =
  ModuleData(":$name", GradleConstants.SYSTEM_ID, "JAVA_MODULE", name, path, path).apply { this.group = group; version = "1.0" }

/**
 * Plays the Gradle import of the module in [dir]: source root src/main/java; libs/ *.jar as
 * compile libraries and libs/test/ *.jar as test ones; each subfolder with build/libs as a module
 * dependency whose jars Gradle built; war-libs/ *.jar on the war classpath only; one war [warName] of src/main/webapp with the [resources]
 * (WAR_DIR:PATH:WAR_PATH; webXml=PATH names its descriptor) and every compile jar on its classpath.
 */
fun importWar(dir: File, warName: String, group: String, resources: List<String>): Pair<Project, MultiMap<String, Artifact>> {
  val project = ProjectImpl(dir.name, dir.path)
  val modules = ModuleManager.getInstance(project)
  val module = modules.newModule("${dir.path}/${dir.name}.iml", "JAVA_MODULE")
  // Links the module to the Gradle system at dir, as an imported module is.
  ExternalSystemModulePropertyManager.getInstance(module).setExternalOptions(GradleConstants.SYSTEM_ID.id, dir.path)
  // Resources compile to build/resources/main under dir.
  val data = moduleData(dir.name, group, dir.path).apply { setCompileOutputPath(ExternalSystemSourceType.RESOURCE, "${dir.path}/build/resources/main") }
  module.putUserData(MODULE_DATA_KEY, data)
  val roots = ModuleRootManager.getInstance(module)
  // The source root is added only if src/main/java exists.
  File(dir, "src/main/java").takeIf { it.isDirectory }?.let { roots.addSourceRoot(VfsUtilCore.pathToUrl(it.path), false) }
  val classpath = mutableListOf<File>()
  // Jars are sorted, so order entries and classpath come in a fixed order.
  for ((folder, scope) in listOf("libs" to DependencyScope.COMPILE, "libs/test" to DependencyScope.TEST)) {
    File(dir, folder).listFiles { f -> f.name.endsWith(".jar") }?.sorted()?.forEach { jar ->
      roots.addOrderEntry(LibraryOrderEntryImpl(jarLibrary(jar), scope))
      // Only compile jars join the war classpath; test jars never do.
      if (scope == DependencyScope.COMPILE) classpath += jar
    }
  }
  // Everything in war-libs, not just jars, joins the war classpath, but no order entry is made, so
  // the module itself doesn't see those files.
  File(dir, "war-libs").listFiles()?.sorted()?.let { classpath += it }
  // Each subfolder holding build/libs becomes a module with those jars as its artifacts and a
  // compile dependency of the main module. Its jars go on the war classpath too.
  dir.listFiles()!!.filter { File(it, "build/libs").isDirectory }.sorted().forEach { sub ->
    val dependency: Module = modules.newModule("${sub.path}/${sub.name}.iml", "JAVA_MODULE")
    val jars = File(sub, "build/libs").listFiles()!!.sorted()
    dependency.putUserData(MODULE_DATA_KEY, moduleData(sub.name, group, sub.path).apply { artifacts = jars })
    roots.addOrderEntry(ModuleOrderEntryImpl(sub.name, dependency, DependencyScope.COMPILE))
    classpath += jars
  }
  val war = War(warName, File(dir, "src/main/webapp")).apply {
    manifestContent = "Manifest-Version: 1.0\n"
    for (resource in resources) {
      // webXml=PATH sets the descriptor and is not a web resource.
      if (resource.startsWith("webXml=")) { webXml = File(dir, resource.substringAfter('=')); continue }
      // Any other entry needs at least three colon-separated parts; fewer throw, and extra parts
      // are dropped. For example, A:extra/docs:help adds dir/extra/docs under war path help, with
      // A read by WarDirectory.fromPath.
      val (warDir, path, warPath) = resource.split(':')
      webResources += WebResource(WarDirectory.fromPath(warDir), warPath, File(dir, path))
    }
    getClasspath().addAll(classpath)
  }
  // Returns the artifacts keyed by path, which the job below prints.
  val artifacts = JavaEEGradleDataServiceHelper.configureWebModule(project, data, WebConfigurationModelData(listOf(war)), true, ProjectStructureHelper())
  return project to artifacts
}

/** The script of those given that applies to the Gradle version, shown by the line that makes war_exploded. */
private fun chosenScript(scripts: List<Pair<String, org.jetbrains.plugins.gradle.service.task.VersionSpecificInitScript>>, version: GradleVersion) =
  scripts.filter { it.second.isApplicableTo(version) }.map { (path, s) -> "$path: " + s.script.lines().first { "\"war_exploded\", Sync" in it }.trim() }

val gradleJavaeeJobs: Map<String, (List<String>) -> Unit> = mapOf(
  // gradle-war DIR WAR_NAME GROUP GRADLE_VERSION [WAR_DIR:PATH:WAR_PATH | webXml=PATH ...]: the Gradle war import and the Gradle tasks of its artifacts
  "gradle-war" to { args ->
    val dir = File(args[0]).absoluteFile
    val (project, artifacts) = importWar(dir, args[1], args[2], args.drop(4))
    // Paths print with the folder as <dir>, so the output does not depend on where the job runs.
    fun String.rel() = replace(dir.path, "<dir>")
    // Lists each web facet of each module with its web roots, web source roots and descriptors.
    for (module in ModuleManager.getInstance(project).modules) for (facet in FacetManager.getInstance(module).allFacets.filterIsInstance<WebFacet>()) {
      println("facet '${facet.name}' of ${module.name}")
      facet.webRoots.forEach { println("  web root ${it.file?.path?.rel()} -> ${it.relativePath}") }
      facet.webSourceRootUrls.forEach { println("  web source root ${it.rel()}") }
      facet.descriptorsContainer.configuration.configFileInfos.forEach { println("  descriptor ${it.toString().rel()}") }
    }
    for ((path, list) in artifacts.entrySet()) for (artifact in list) {
      // These properties, set by the import, name the Gradle project the artifact belongs to.
      val properties = artifact.getProperties(ImportedArtifactPropertiesProvider.getInstance()) as ImportedArtifactProperties
      println("artifact '${artifact.name}' (${artifact.artifactType}) of ${path.rel()}, output ${artifact.outputPath.rel()}, Gradle project ${properties.externalProjectPath.rel()}")
      // The artifact's layout tree prints into the builder with a two-space indent.
      println(StringBuilder().also { artifact.rootElement.print(it, "  ") }.toString().trimEnd().rel())
    }

    // the Gradle data service links each artifact to the tasks that build it
    val model = ArtifactManager.getInstance(project).createModifiableModel()
    for (artifact in artifacts.values()) {
      // Artifacts named with "(exploded)" get the _exploded task variants. For dir shop that gives
      // :shop:war_exploded and :shop:cleanWar_exploded; other artifacts get :shop:war and
      // :shop:cleanWar.
      val suffix = if (artifact.name.endsWith("(exploded)")) "_exploded" else ""
      model.getOrCreateModifiableArtifact(artifact).setProperties(GradleArtifactPropertiesProvider.getInstance()!!, GradleArtifactProperties().apply {
        externalProjectPath = dir.path
        cleanByTaskPath = ":${dir.name}:cleanWar$suffix"
        buildByTaskPath = ":${dir.name}:war$suffix"
      })
    }
    // Commits the task paths before the providers below are asked about the artifacts.
    model.commit()
    val version = GradleVersion.version(args[3])
    // Made by reflection from its class name and used through the GradleBuildTasksProvider
    // interface.
    val provider = Class.forName("org.jetbrains.plugins.gradle.javaee.JeeArtifactBuildTasksProvider").getDeclaredConstructor().newInstance() as GradleBuildTasksProvider
    // Each artifact is asked twice, once for a full build and once for an incremental build.
    for (artifact in artifacts.values()) for (incremental in listOf(false, true)) {
      val build = if (incremental) "incremental build" else "full build"
      val targets = ArtifactTargetsProvider()
      val artifactTask = ArtifactBuildTaskImpl(artifact, incremental)
      val clean = mutableListOf<ExternalTaskPojo>()
      val tasks = mutableListOf<ExternalTaskPojo>()
      // Tasks are collected only if the provider accepts the artifact task; otherwise both lists
      // print empty.
      if (targets.isApplicable(artifactTask)) targets.addArtifactsTargetsBuildTasks(artifactTask, { clean += it }, { tasks += it })
      println("'${artifact.name}', $build: war tasks clean ${clean.toString().rel()} build ${tasks.toString().rel()}")
      val task = ProjectModelBuildTaskImpl(artifact, incremental)
      val gradleTasks = mutableListOf<ExternalTaskPojo>()
      val scripts = mutableListOf<Pair<String, org.jetbrains.plugins.gradle.service.task.VersionSpecificInitScript>>()
      // Each script arrives with a path; chosenScript keeps those applicable to the given Gradle
      // version.
      if (provider.isApplicable(task)) provider.addBuildTasks(task, { gradleTasks += it }) { path, script -> scripts += path to script }
      println("  Gradle tasks ${gradleTasks.toString().rel()}, init script for ${version}: ${chosenScript(scripts, version).toString().rel()}")
    }
    // Prints the project each artifact is computed to belong to.
    artifacts.values().forEach { println("'${it.name}' belongs to ${ArtifactProjectComputable(it).compute()}") }
  },
)
