/*
 * Runs the Maven Java EE import against an in-memory workspace model and prints what the web, EJB
 * and EAR facet configurators produce. importJavaee first forces the lazy registration of facet
 * types and entity kinds. It then builds modules and project libraries from the pom tree and
 * orders projects so that tree dependencies come before their dependents. Next it runs every
 * applicable configurator's preProcess before any process call, sharing one UserDataHolderBase
 * from which the post tasks are read afterwards. printJavaee renders the resulting facets and
 * artifacts, and the jobs map exposes import, detection exclusion, EAR file-name mapping and
 * resource targets by name.
 */
package example

import com.intellij.facet.FacetType
import com.intellij.framework.detection.DetectionExcludesConfiguration
import com.intellij.framework.detection.FrameworkType
import com.intellij.framework.detection.impl.FrameworkDetectionUtil
import com.intellij.javaee.application.facet.JavaeeApplicationFacetType
import com.intellij.javaee.ejb.facet.EjbFacetType
import com.intellij.javaee.ejb.workspaceModel.EjbSettingsEntity
import com.intellij.javaee.web.facet.WebFacetType
import com.intellij.javaee.web.workspaceModel.WebSettingsEntity
import com.intellij.javaee.workspaceModel.JavaeeApplicationSettingsEntity
import com.intellij.javaee.workspaceModel.JavaeeSettingsEntity
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.platform.workspace.jps.entities.ArtifactEntity
import com.intellij.platform.workspace.jps.entities.LibraryEntity
import com.intellij.platform.workspace.jps.entities.LibraryRoot
import com.intellij.platform.workspace.jps.entities.LibraryRootTypeId
import com.intellij.platform.workspace.jps.entities.LibraryTableId
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.workspaceModel.ide.impl.jps.serialization.BaseIdeSerializationContext
import com.intellij.workspaceModel.ide.impl.jps.serialization.CustomFacetRelatedEntitySerializer
import com.intellij.workspaceModel.ide.legacyBridge.WorkspaceFacetContributor
import java.io.File
import org.jetbrains.idea.maven.ext.javaee.JAVAEE_POST_TASKS_KEY
import org.jetbrains.idea.maven.ext.javaee.ear.EarFacetConfigurator
import org.jetbrains.idea.maven.ext.javaee.ejb.EjbFacetConfigurator
import org.jetbrains.idea.maven.ext.javaee.web.WebFacetConfigurator
import org.jetbrains.idea.maven.ext.jee.EjbFileNameMapping
import org.jetbrains.idea.maven.ext.jee.MavenUpdateResourcesBuildContributor
import org.jetbrains.idea.maven.importing.MavenWorkspaceFacetConfigurator
import org.jetbrains.idea.maven.model.MavenArtifact
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsTree

/** The host's registrations the Java EE import relies on: facet types and facet entity kinds. */
private val javaeeRegistered by lazy {
  // Registers a facet type in four places that must agree: the facet type extension point, a
  // serializer tying the entity class to the facet's string id, a contributor finding a module's
  // root entities, and a framework detector keyed by the same string id.
  fun <T : JavaeeSettingsEntity> register(facetType: FacetType<*, *>, entity: Class<T>) {
    FacetType.EP_NAME.registerExtension(facetType)
    BaseIdeSerializationContext.CUSTOM_FACET_RELATED_ENTITY_SERIALIZER_EP.registerExtension(object : CustomFacetRelatedEntitySerializer<T> {
      override val rootEntityType = entity
      override val supportedFacetType: String = facetType.stringId
    })
    WorkspaceFacetContributor.EP_NAME.registerExtension(object : WorkspaceFacetContributor<T> {
      override val rootEntityType = entity
      // Matches by identity (===), so only entities pointing at this exact module entity count;
      // the storage!! throws if the module entity is not attached to a storage.
      override fun getRootEntitiesByModuleEntity(moduleEntity: ModuleEntity) =
        moduleEntity.storage!!.entities(entity).filter { it.module === moduleEntity }.toList()
    })
    // The detector's FrameworkType id is the facet's stringId, which is what the detection job
    // passes to addExcludedFramework.
    FrameworkDetectionUtil.registerDetector(facetType, FrameworkType(facetType.stringId))
  }
  // Inside a lazy block, so these three registrations run once per process no matter how many jobs
  // touch javaeeRegistered.
  register(WebFacetType.getInstance(), WebSettingsEntity::class.java)
  register(EjbFacetType.getInstance(), EjbSettingsEntity::class.java)
  register(JavaeeApplicationFacetType.getInstance(), JavaeeApplicationSettingsEntity::class.java)
}

/**
 * The entity source of every module and library entity the import adds.
 */
private object MavenSource : EntitySource

/**
 * Returns new configurator instances on each call; importJavaee calls it once per Maven project.
 */
fun javaeeConfigurators(): List<MavenWorkspaceFacetConfigurator> = listOf(WebFacetConfigurator(), EjbFacetConfigurator(), EarFacetConfigurator())

class JavaeeImport(val project: Project, val storage: MutableEntityStorage, val postTasks: List<String>)

/**
 * Imports the pom tree under the folder as the Maven import does: a module per pom, a project
 * library per dependency outside the tree, then the configurators' preProcess for every module,
 * their process, and the post tasks in order. A module is configured after the modules of the
 * tree it depends on, as Maven builds them. Gives the project and its workspace model.
 */
fun importJavaee(folder: File, localRepository: File, indicator: ProgressIndicator = EmptyProgressIndicator()): JavaeeImport {
  val project = ProjectImpl(folder.name, folder.path)
  // Reading the lazy value forces the registrations before the tree is read or any configurator
  // runs.
  javaeeRegistered
  val tree = MavenProjectsTree(File(folder, "pom.xml"), localRepository)
  val storage = MutableEntityStorage.create()
  // Makes the same storage reachable as a project service, so a lookup of MutableEntityStorage
  // through the project sees the entities added below.
  project.registerService(MutableEntityStorage::class.java, storage)
  val modules = tree.projects.associateWith { p ->
    storage.addEntity(ModuleEntity(p.mavenId.artifactId, MavenSource) {
      // Only src/main/java, and only if it exists as a directory; otherwise the module gets no
      // source roots.
      sourceRootUrls = listOf("src/main/java").map { File(p.directory, it) }.filter { it.isDirectory }.map { VfsUtilCore.pathToUrl(it.path) }
    })
  }
  // Only dependencies not built by the tree become libraries, one per library name: two modules
  // both depending on the same artifact yield a single library.
  for (artifact in tree.projects.flatMap { it.dependencies }.filter { tree.findProject(it.mavenId) == null }.distinctBy { it.libraryName }) {
    storage.addEntity(LibraryEntity(artifact.libraryName, LibraryTableId.ProjectLibraryTableId,
                                    listOf(LibraryRoot(VirtualFileUrl("jar://${artifact.file.path}!/"), LibraryRootTypeId.COMPILED)), MavenSource))
  }
  val seen = HashSet<MavenProject>()
  val ordered = mutableListOf<MavenProject>()
  // Depth-first post-order: a project is appended only after the tree projects it depends on. If
  // web depends on ejb, ordered is [ejb, web] whatever the tree order.
  fun visit(p: MavenProject) {
    // Marking before recursing makes each project appear once and stops at dependency cycles.
    if (!seen.add(p)) return
    p.dependencies.mapNotNull { tree.findProject(it.mavenId) }.forEach(::visit)
    ordered.add(p)
  }
  tree.projects.forEach(::visit)
  val holder = UserDataHolderBase()
  // Keeps each configurator instance paired with its project, so preProcess and process below run
  // on the same object.
  val work = ordered.flatMap { p -> javaeeConfigurators().filter { it.isApplicable(p) }.map { Triple(it, p, modules.getValue(p)) } }
  // Every preProcess finishes before any process starts, so process can rely on what any
  // preProcess put in the shared holder.
  for ((configurator, p, module) in work) configurator.preProcess(storage, module, project, p, holder)
  // The same artifactId naming used for the module entities.
  val moduleNames = tree.projects.associateWith { it.mavenId.artifactId }
  for ((configurator, p, module) in work) configurator.process(storage, module, project, p, tree, moduleNames, holder)
  // No post tasks in the holder gives an empty list, and nothing runs.
  val postTasks = holder.getUserData(JAVAEE_POST_TASKS_KEY).orEmpty()
  // Post tasks run in the order they were stored, with the caller's indicator.
  for (task in postTasks) task.perform(project, indicator)
  // Only the tasks' simple class names are kept in the result.
  return JavaeeImport(project, storage, postTasks.map { it.javaClass.simpleName })
}

/** The facets (kind, name, roots, descriptors) and artifacts (type, output, layout) of the model. */
fun printJavaee(storage: MutableEntityStorage): String = buildString {
  for (e in storage.entities(JavaeeSettingsEntity::class.java)) {
    // Prints the simple name of the entity class's superclass, then the facet name and its module.
    appendLine("${e.javaClass.superclass.simpleName} ${e.name} (${e.module.name})")
    // Web facets print webRoots and sourceRoots, EJB facets only sourceRoots, and application
    // facets only configFileItems.
    if (e is WebSettingsEntity) appendLine("  webRoots: " + e.webRoots.joinToString(" ; "))
    appendLine("  configFileItems: " + e.configFileItems.joinToString(" ; "))
    if (e is WebSettingsEntity) appendLine("  sourceRoots: " + e.sourceRoots.joinToString(" ; "))
    if (e is EjbSettingsEntity) appendLine("  sourceRoots: " + e.sourceRoots.joinToString(" ; "))
  }
  for (a in storage.entities(ArtifactEntity::class.java)) {
    appendLine("artifact ${a.name} [${a.artifactType.id}] -> ${a.outputPath}")
    // The artifact layout is written by the root element, indented by two spaces.
    a.rootElement.print(this, "  ")
  }
}

/**
 * Splits "g:a:v[:type[:classifier]]": "g:a:1.0" gives type jar and no classifier,
 * "g:a:1.0:ejb:client" gives type ejb, classifier client; scope is always compile. Fewer than
 * three parts throw.
 */
private fun artifactOf(coordinates: String): MavenArtifact {
  val p = coordinates.split(':')
  return MavenArtifact(p[0], p[1], p[2], p.getOrElse(3) { "jar" }, p.getOrNull(4), "compile", File("."))
}

val mavenJavaeeJobs: Map<String, (List<String>) -> Unit> = mapOf(
  // maven-javaee-import FOLDER [LOCAL_REPO]: the facets, artifacts and generated application.xml
  "maven-javaee-import" to { args ->
    val result = importJavaee(File(args[0]).absoluteFile, File(args.getOrElse(1) { System.getProperty("user.home") + "/.m2/repository" }).absoluteFile)
    val storage = result.storage
    println("post tasks: " + result.postTasks.joinToString())
    print(printJavaee(storage))
    for (e in storage.entities(JavaeeApplicationSettingsEntity::class.java)) {
      // Takes the first config item with id application.xml and turns its URL into a local path.
      val file = e.configFileItems.firstOrNull { it.id == "application.xml" }?.let { File(VfsUtilCore.urlToPath(it.url)) }
      // Prints the descriptor only if the import actually wrote it to disk.
      if (file != null && file.isFile) println("$file:\n" + file.readText())
    }
  },
  // maven-javaee-detection [EXCLUDED_FACET_TYPE_ID...]: whether each configurator's facet detection is off
  "maven-javaee-detection" to { args ->
    javaeeRegistered
    // A project with no base path, used only to hold the detection exclusions.
    val project = ProjectImpl("detection", null)
    // Each argument is excluded as a framework id; passing a facet type's stringId matches the
    // detector registered for it.
    args.forEach { DetectionExcludesConfiguration.getInstance(project).addExcludedFramework(FrameworkType(it)) }
    javaeeConfigurators().forEach { println("${it.javaClass.simpleName}: detection disabled ${it.isFacetDetectionDisabled(project)}") }
  },
  // maven-javaee-file-name MODE true|false GROUP:ARTIFACT:VERSION[:TYPE[:CLASSIFIER]]: ear file name mapping before plugin 3.0.0
  "maven-javaee-file-name" to { args ->
    println(EjbFileNameMapping.generateFileName(artifactOf(args[2]), args[0].ifEmpty { null }, args[1].toBoolean()))
  },
  // maven-javaee-resource-targets: the build targets of "update resources" for Maven modules
  "maven-javaee-resource-targets" to { _ ->
    MavenUpdateResourcesBuildContributor().resourceTargetTypes.forEach { println(it.typeId) }
  },
)
