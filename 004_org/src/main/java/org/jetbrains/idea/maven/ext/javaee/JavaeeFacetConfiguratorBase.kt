/*
 * Sets up Java EE facets for Maven modules in the workspace model, together with an exploded
 * artifact and an archive artifact for each module. preProcess runs first for each module. It
 * stores one shared JavaeeImporterArtifacts in the user data holder, increments that model's
 * processor counter, adds the subclass's workspace entity to the module and makes sure both
 * artifacts exist. process then reads the same shared model, creates a shared post-task list and
 * hands off to the subclass's reimportFacet. After that it decrements the counter and calls
 * applyToStorageIfProcessed. reimportJavaeeFacet rebuilds artifact paths, dependency packaging,
 * source roots and descriptors, and reads settings from the configuration of the Maven plugin
 * named by the group and artifact IDs.
 */
package org.jetbrains.idea.maven.ext.javaee

import com.intellij.facet.FacetConfiguration
import com.intellij.facet.FacetType
import com.intellij.framework.detection.DetectionExcludesConfiguration
import com.intellij.framework.detection.impl.FrameworkDetectionUtil
import com.intellij.javaee.appServers.openapi.ex.AppServerIntegrationsManager
import com.intellij.javaee.artifact.JavaeeArtifactUtil
import com.intellij.javaee.facet.DescriptorMetaDataRegistry
import com.intellij.javaee.facet.JavaeeFacet
import com.intellij.javaee.facet.JavaeeFacetConfiguration
import com.intellij.javaee.facet.JavaeeFacetType
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.configuration.artifacts.ManifestFilesInfo
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.packaging.artifacts.ArtifactType
import com.intellij.packaging.elements.CompositePackagingElement
import com.intellij.packaging.elements.PackagingElement
import com.intellij.packaging.elements.PackagingElementFactory
import com.intellij.packaging.impl.artifacts.ArtifactUtil
import com.intellij.packaging.impl.artifacts.DefaultPackagingElementResolvingContext
import com.intellij.packaging.impl.elements.ArchivePackagingElement
import com.intellij.packaging.impl.elements.ManifestFileUtil
import com.intellij.platform.workspace.jps.entities.LibraryId
import com.intellij.platform.workspace.jps.entities.LibraryRootTypeId
import com.intellij.platform.workspace.jps.entities.LibraryTableId
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.jps.entities.modifyModuleEntity
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.util.ArrayUtil
import com.intellij.util.PathUtil
import com.intellij.util.SmartList
import com.intellij.util.descriptors.ConfigFileMetaData
import com.intellij.workspaceModel.ide.impl.jps.serialization.BaseIdeSerializationContext
import com.intellij.workspaceModel.ide.legacyBridge.WorkspaceFacetContributor
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import org.jdom.Element
import org.jetbrains.idea.maven.importing.MavenRootModelAdapter
import org.jetbrains.idea.maven.importing.MavenWorkspaceFacetConfigurator
import org.jetbrains.idea.maven.importing.workspaceModel.getSourceRootUrls
import org.jetbrains.idea.maven.model.MavenArtifact
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.idea.maven.project.MavenProjectsTree
import org.jetbrains.idea.maven.utils.MavenJDOMUtil
import org.jetbrains.idea.maven.utils.MavenUtil

/**
 * Base class for facet configurators that are bound to one packaging value and one Maven plugin.
 * myPackaging is matched case-insensitively against the project's packaging in isApplicable, and
 * it is also part of every artifact name built through MavenUtil.getArtifactName. myPluginGroupID
 * and myPluginArtifactID pick the plugin whose configuration element getConfig returns.
 * myFacetType supplies the descriptor provider, the framework type used for detection, and the
 * default URI for packaged jars.
 */
abstract class JavaeeFacetConfiguratorBase<FACET_TYPE : JavaeeFacet,
  FACET_CONFIG_TYPE : JavaeeFacetConfiguration,
  FACET_TYPE_TYPE : JavaeeFacetType<FACET_TYPE, FACET_CONFIG_TYPE>> protected constructor(
  protected val myPluginGroupID: String,
  protected val myPluginArtifactID: String,
  val myPackaging: String,
  protected val myFacetType: FACET_TYPE_TYPE,
  protected val myDefaultFacetName: String,
) : MavenWorkspaceFacetConfigurator {
  /**
   * Uses the facet type's own defaultFacetName as myDefaultFacetName, so subclasses only need to
   * give the plugin coordinates, the packaging and the facet type.
   */
  protected constructor(
    pluginGroupID: String,
    pluginArtifactID: String,
    packaging: String,
    facetType: FACET_TYPE_TYPE,
  ) : this(pluginGroupID, pluginArtifactID, packaging, facetType, facetType.defaultFacetName)

  /**
   * Called inside modifyModuleEntity in preProcess with the module's builder. The entity it
   * returns is added to storage there, so it becomes part of that module.
   */
  abstract fun createWorkspaceEntity(module: ModuleEntity.Builder): WorkspaceEntity.Builder<out WorkspaceEntity>

  /**
   * Called once per module from process, after the shared artifact model and post-task list are in
   * place and before the processor counter is decremented. Implementations may add to postTasks,
   * which is shared by every configurator that uses the same user data holder.
   */
  abstract fun reimportFacet(storage: MutableEntityStorage,
                             project: Project,
                             moduleName: String, sourceRoots: Array<String>,
                             artifactModel: JavaeeImporterArtifacts,
                             mavenTree: MavenProjectsTree, mavenProject: MavenProject,
                             mavenProjectToModuleName: Map<MavenProject, String>,
                             postTasks: MutableList<JavaeePostTask>)

  /**
   * Must run before process for the same module and user data holder, because process reads
   * JAVAEE_ARTIFACTS_KEY with a non-null assertion and findArtifact asserts that both artifacts
   * exist.
   */
  override fun preProcess(storage: MutableEntityStorage, module: ModuleEntity,
                          project: Project, mavenProject: MavenProject, userDataHolder: UserDataHolderEx) {
    // putUserDataIfAbsent lets the first configurator create the shared model while later ones
    // reuse it, so every module's artifacts end up in one JavaeeImporterArtifacts.
    userDataHolder.putUserDataIfAbsent(JAVAEE_ARTIFACTS_KEY, JavaeeImporterArtifacts(project, storage))
    val artifactModel = userDataHolder.getUserData(JAVAEE_ARTIFACTS_KEY)!!
    // Each increment here is matched by the decrement in process. The counter therefore counts
    // modules that have been preprocessed but not yet processed.
    artifactModel.currentProcessors.incrementAndGet()
    val moduleName = module.name
    storage.modifyModuleEntity(module) {
      storage.addEntity(createWorkspaceEntity(this))
    }
    // Ensures the archive artifact (exploded = false) and then the exploded one (exploded = true).
    // process later looks up both by name.
    ensureArtifactExists(project, mavenProject, artifactModel, moduleName, false)
    ensureArtifactExists(project, mavenProject, artifactModel, moduleName, true)
  }


  override fun process(storage: MutableEntityStorage, module: ModuleEntity,
                       project: Project, mavenProject: MavenProject,
                       mavenTree: MavenProjectsTree,
                       mavenProjectToModuleName: Map<MavenProject, String>,
                       userDataHolder: UserDataHolderEx) {
    val moduleName = module.name
    // These URLs are handed to reimportFacet and end up in facet.setSourceRoots inside
    // reimportJavaeeFacet.
    val sourceRoots = ArrayUtil.toStringArray(getSourceRootUrls(module, false))
    // The list is created lazily by the first process call. A CopyOnWriteArrayList is used because
    // the same list is shared by every configurator that reads this key.
    userDataHolder.putUserDataIfAbsent(JAVAEE_POST_TASKS_KEY, CopyOnWriteArrayList())
    val postTasks = userDataHolder.getUserData(JAVAEE_POST_TASKS_KEY)!!
    // This key is only ever written in preProcess, so process fails here if preProcess was not
    // called with this holder first.
    val artifactModel = userDataHolder.getUserData(JAVAEE_ARTIFACTS_KEY)!!
    reimportFacet(storage, project, moduleName, sourceRoots, artifactModel, mavenTree, mavenProject, mavenProjectToModuleName, postTasks)

    // The decrement comes after reimportFacet so that the storage update is not asked for while
    // this module's artifacts are still being changed.
    artifactModel.currentProcessors.decrementAndGet()
    artifactModel.applyToStorageIfProcessed()
  }

  /**
   * Looks up a project-level library by the Maven artifact's library name and returns null if
   * there is none. The non-null assertion on libraryName throws for an artifact without a library
   * name.
   */
  private fun findLibrary(storage: MutableEntityStorage,
                          moduleName: String,
                          mavenArtifact: MavenArtifact): JavaeeFacetLibraryWrapper? {
    val libraryName = mavenArtifact.libraryName!!

    val libraryEntity = storage.resolve(LibraryId(libraryName, LibraryTableId.ProjectLibraryTableId))
                        ?: return null
    return object : JavaeeFacetLibraryWrapper {
      /**
       * Computed once when the wrapper is created, from COMPILED roots only, so other root types
       * never reach packaging or the single-file check in createLibraryElements.
       */
      override val libraryUrls: Array<String> =
        libraryEntity.roots.filter { it.type == LibraryRootTypeId.COMPILED }.map { it.url.url }.toTypedArray()

      override fun createLibraryElements(): List<PackagingElement<*>> {
        return PackagingElementFactory.getInstance().createLibraryElements(libraryEntity, moduleName)
      }
    }
  }


  /**
   * Follows the chain module → custom facet serializer whose supportedFacetType equals the facet
   * type's string ID → facet contributor with the same root entity type → that contributor's root
   * entities for the module. It answers false as soon as any link is missing, and true if at least
   * one entity is found.
   */
  protected fun facetInModuleExists(storage: MutableEntityStorage,
                                    moduleName: String,
                                    facetType: FacetType<out JavaeeFacet, out FacetConfiguration>): Boolean {
    val moduleEntity = storage.resolve(ModuleId(moduleName)) ?: return false
    val serializer = BaseIdeSerializationContext.CUSTOM_FACET_RELATED_ENTITY_SERIALIZER_EP.extensionList.firstOrNull { it.supportedFacetType == facetType.stringId } ?: return false
    val contributor = WorkspaceFacetContributor.EP_NAME.extensionList.firstOrNull { it.rootEntityType == serializer.rootEntityType } ?: return false
    return contributor.getRootEntitiesByModuleEntity(moduleEntity).any()
  }


  override fun isApplicable(mavenProject: MavenProject): Boolean {
    return myPackaging.equals(mavenProject.packaging, ignoreCase = true)
  }

  /**
   * Default layout is buildDirectory/finalName. For example, buildDirectory "/p/target" and
   * finalName "app-1.0" give "/p/target/app-1.0".
   */
  protected open fun getExplodedPath(p: MavenProject): String {
    return makePath(p, p.buildDirectory, getTargetName(p))
  }

  /**
   * Joins the elements with "/". If the joined tail is absolute, the project directory is ignored;
   * otherwise the tail is resolved against it. The result is then canonicalized and converted to
   * "/" separators. For example, directory "/p" with "src/main/resources", "WEB-INF", "web.xml"
   * gives "/p/src/main/resources/WEB-INF/web.xml".
   */
  protected fun makePath(p: MavenProject, vararg elements: String): String {
    val tailBuff = StringBuilder()
    for (e in elements) {
      if (tailBuff.length > 0) tailBuff.append("/")
      tailBuff.append(e)
    }
    val tail = tailBuff.toString()
    var result = if (FileUtil.isAbsolute(tail)) tail else File(p.directory, tail).path
    // Canonicalization collapses "." and ".." segments, so an element such as "../shared" resolves
    // against the joined path.
    result = FileUtil.toCanonicalPath(result) //normalize
    result = FileUtil.toSystemIndependentName(result)
    return result
  }

  protected open fun getTargetName(p: MavenProject): String {
    return p.finalName
  }

  /**
   * The suffix is appended directly with no separator, so callers pass the dot themselves, as the
   * private overload below does.
   */
  protected fun getTargetFileName(p: MavenProject, suffix: String?): String {
    return getTargetName(p) + suffix
  }

  private fun getTargetFileName(p: MavenProject): String {
    // Example: finalName "app-1.0" with packaging "war" gives "app-1.0.war".
    return getTargetFileName(p, "." + getTargetExtension(p))
  }

  protected open fun getTargetExtension(p: MavenProject): String {
    return p.packaging
  }

  /**
   * check if maven puts exploded files to the same place as the archive file (`[archive output path]/[finalName].[extension]`).
   * If that is the case specially treat it to avoid idea exploding artifact into itself
   * by adding extension to the exploded file path
   *
   * @param p maven project
   * @return maven output path based on actual layout
   */
  private fun doGetExplodedPath(p: MavenProject): String {
    val explodedPath = getExplodedPath(p)
    val archiveOutputPath = getArchiveOutputPath(p)
    val archiveFileName = getTargetFileName(p)
    // Example: if an override of getExplodedPath returns "/p/target/app.war" and the archive is
    // also "/p/target" + "app.war", the exploded path becomes "/p/target/app.war.war". With the
    // default getExplodedPath ("/p/target/app") the paths differ and nothing is appended.
    return if (FileUtil.filesEqual(File(explodedPath), File(archiveOutputPath, archiveFileName))) {
      explodedPath + "." + getTargetExtension(p)
    }
    else explodedPath
  }

  /**
   * Only the directory of the archive. The file name is set separately on the archive root element
   * in configureArtifactPaths.
   */
  protected open fun getArchiveOutputPath(p: MavenProject): String {
    return makePath(p, p.buildDirectory)
  }

  /**
   * Rebuilds both artifacts for one module, then its dependency packaging, source roots and
   * descriptors. Output paths are rewritten only when the Maven setting to use Maven output is on;
   * otherwise paths change only when ensureArtifactExists recreates an artifact.
   */
  protected open fun reimportJavaeeFacet(
    storage: MutableEntityStorage,
    project: Project,
    moduleName: String,
    sourceRoots: Array<String>,
    artifactModel: JavaeeImporterArtifacts,
    facet: JavaeeFacetImpostor,
    facetName: String,
    mavenTree: MavenProjectsTree,
    mavenProject: MavenProject,
    mavenProjectToModuleName: Map<MavenProject, String>,
    postTasks: MutableList<JavaeePostTask>
  ) {
    val useMavenOutput = MavenProjectsManager.getInstance(project).importingSettings.isUseMavenOutput

    //setup exploded artifact
    val artifact = findArtifact(artifactModel, moduleName, true)
    if (useMavenOutput) {
      configureArtifactPaths(mavenProject, artifact, true)
    }
    // createProperties is evaluated before setProperties runs, so it still sees the artifact's
    // previous properties and can carry over unpackNestedArchives.
    artifact.setProperties(JavaeeArtifactPropertiesProvider.getInstance(), createProperties(moduleName, true, artifact))

    //setup archive artifact
    val archiveArtifact = findArtifact(artifactModel, moduleName, false)
    if (useMavenOutput) {
      configureArtifactPaths(mavenProject, archiveArtifact, false)
    }
    val rootElement = archiveArtifact.rootElement
    // The archive's previous contents are discarded. Afterwards its root holds only a reference,
    // by name, to the exploded artifact, so the archive is built from whatever the exploded
    // artifact contains.
    rootElement.removeAllChildren()
    val artifactElement = PackagingElementFactory.getInstance().createArtifactElement(artifact.name, project)
    rootElement.addOrFindChild(artifactElement)
    archiveArtifact.setProperties(JavaeeArtifactPropertiesProvider.getInstance(), createProperties(moduleName, false, archiveArtifact))


    // The exploded artifact is the one passed here, so dependency jars and module outputs go into
    // it and reach the archive only through the reference added above.
    reimportDependenciesPackaging(storage, project, moduleName, facet, facetName, artifactModel, artifact, mavenProject, mavenTree,
                                  mavenProjectToModuleName, postTasks)
    facet.setSourceRoots(sourceRoots)
    reimportAppServerDescriptors(facet, mavenProject)
  }

  /**
   * Builds fresh properties from myPackaging, the module name and the exploded flag. The only
   * setting kept from the artifact's existing JavaeeArtifactProperties is unpackNestedArchives,
   * which doAddModuleDependency reads to choose between a directory and an archive.
   */
  private fun createProperties(moduleName: String, exploded: Boolean, artifact: JavaeeImporterArtifact): JavaeeArtifactProperties {
    val properties = JavaeeArtifactProperties()
    properties.setPackaging(myPackaging)
    properties.setModuleName(moduleName)
    properties.setExploded(exploded)
    val existingArtifactProperties = getProperties(artifact)
    if (existingArtifactProperties != null) {
      properties.setUnpackNestedArchives(existingArtifactProperties.getUnpackNestedArchives())
    }
    return properties
  }

  /**
   * For each app server integration, asks the facet type's descriptor provider for its descriptor
   * metadata. Each metadata entry's file is looked for under getDescriptorsDirectoryPath relative
   * to the project directory. The method returns without changes when there is no
   * AppServerIntegrationsManager.
   */
  protected fun reimportAppServerDescriptors(facet: JavaeeFacetImpostor, mavenProject: MavenProject) {
    val provider = DescriptorMetaDataRegistry.getInstance().getProvider(myFacetType.getId())
    val serverIntegrationsManager = AppServerIntegrationsManager.getInstance() ?: return
    for (integration in serverIntegrationsManager.allIntegrations) {
      val metaDataList = provider.getMetaData(integration)
      for (metaData in metaDataList) {
        val path = makePath(mavenProject, getDescriptorsDirectoryPath(mavenProject), metaData.getDirectoryPath(), metaData.getFileName())
        // setDescriptor ignores paths with no file on the local file system, so only descriptors
        // that exist are linked to the facet.
        setDescriptor(facet, metaData, path)
      }
    }
  }

  /**
   * Relative path, resolved against the Maven project directory by makePath.
   */
  protected open fun getDescriptorsDirectoryPath(mavenProject: MavenProject): String {
    return "src/main/resources"
  }

  /**
   * Exploded artifacts get the exploded directory as their output path. Archive artifacts get the
   * build directory, and their archive file name is also set when the root is an
   * ArchivePackagingElement; for any other root, only the output path changes.
   */
  private fun configureArtifactPaths(p: MavenProject, artifact: JavaeeImporterArtifact, exploded: Boolean) {
    if (exploded) {
      artifact.setOutputPath(doGetExplodedPath(p))
    }
    else {
      artifact.setOutputPath(getArchiveOutputPath(p))
      val root = artifact.getRootElement()
      if (root is ArchivePackagingElement) {
        root.setArchiveFileName(getTargetFileName(p))
      }
    }
  }


  /**
   * The non-null assertion relies on ensureArtifactExists having created the artifact under the
   * same name during preProcess. Because names come from myPackaging, the module name and the
   * exploded flag, a lookup with any other combination throws.
   */
  protected fun findArtifact(artifactModel: JavaeeImporterArtifacts,
                             moduleName: String?,
                             exploded: Boolean): JavaeeImporterArtifact {
    val artifactName = MavenUtil.getArtifactName(myPackaging, moduleName, exploded)
    return artifactModel.findArtifact(artifactName)!!
  }

  /**
   * Keeps an existing artifact only when it has the expected type and carries an external source.
   * Otherwise the artifact is removed, added again through addArtifact (which sets the Maven
   * external source) and given Maven paths, whatever the use-Maven-output setting is. A kept
   * artifact is not touched here.
   */
  open fun ensureArtifactExists(
    project: Project,
    mavenProject: MavenProject,
    artifactModel: JavaeeImporterArtifacts,
    moduleName: String,
    exploded: Boolean
  ) {
    val artifactName = MavenUtil.getArtifactName(myPackaging, moduleName, exploded)
    var artifact = artifactModel.findArtifact(artifactName)
    val artifactType = getArtifactType(exploded)
    if (artifact == null
        || artifact.getArtifactType() != artifactType
        || artifact.getExternalSource() == null) {
      if (artifact != null) artifactModel.removeArtifact(artifact)
      artifact = addArtifact(artifactName, artifactType, artifactModel)
      configureArtifactPaths(mavenProject, artifact, exploded)
    }
  }

  protected abstract fun getArtifactType(exploded: Boolean): ArtifactType

  /**
   * Works in two passes. The first pass records each exportable dependency's default file name and
   * queues a Runnable for it. Once every name is known, the Runnables run and use a qualified name
   * wherever two dependencies share a default name.
   */
  private fun reimportDependenciesPackaging(storage: MutableEntityStorage,
                                            project: Project,
                                            moduleName: String,
                                            facet: JavaeeFacetImpostor,
                                            facetName: String,
                                            artifactModel: JavaeeImporterArtifacts,
                                            artifact: JavaeeImporterArtifact,
                                            mavenProject: MavenProject,
                                            mavenTree: MavenProjectsTree,
                                            mavenProjectToModuleName: Map<MavenProject, String>,
                                            postTasks: MutableList<JavaeePostTask>) {
    // Clears the exploded root before anything is added, so each reimport rebuilds the dependency
    // packaging from scratch.
    prepareRootElement(project, moduleName, facetName, mavenProject, artifact.getRootElement())

    val conflictingJarNames = HashMap<String, Boolean>()
    val dependenciesToAdd: MutableList<Runnable> = ArrayList()

    for (mavenArtifact in getOrderedDependenciesToPackage(mavenProject)) {
      // Non-exportable dependencies are skipped before their name is recorded, so they can never
      // make another dependency's name count as a conflict.
      if (!mavenArtifact.isExportable) continue
      val depProject = mavenTree.findProject(mavenArtifact.mavenId)
      if (depProject != null) {
        val jarFileName = getJarFileNameForModule(mavenProject, mavenArtifact, depProject, false)
        // merge stores false for the first use of a name and true for any repeat. For example,
        // com.a:util:1.0 and com.b:util:1.0 both yield "util-1.0.jar", which ends up true.
        conflictingJarNames.merge(jarFileName, false) { a: Boolean?, b: Boolean? -> return@merge true }
        dependenciesToAdd.add(Runnable {
          val resultFileName = if (conflictingJarNames.containsKey(jarFileName)) getJarFileNameForModule(mavenProject, mavenArtifact, depProject,
                                                                                                         true) else jarFileName
          val depModuleName = mavenProjectToModuleName[depProject]
          // A dependency project with no module name in the map adds nothing. When
          // addFacetDependency returns false, as the default does, a plain module-output
          // dependency is added instead.
          if (depModuleName != null &&
              !addFacetDependency(storage, project, artifactModel, mavenProject, artifact, depModuleName, mavenArtifact, resultFileName)) {
            addModuleDependency(project, artifactModel, mavenProject, artifact, depModuleName, mavenArtifact, resultFileName)
          }
        })
      }
      else {
        val jarFileName = getJarFileNameForLibrary(mavenProject, mavenArtifact, false)
        conflictingJarNames.merge(jarFileName, false) { a: Boolean?, b: Boolean? -> return@merge true }
        dependenciesToAdd.add(Runnable {
          val resultFileName = if (conflictingJarNames.containsKey(jarFileName)) getJarFileNameForLibrary(mavenProject, mavenArtifact,
                                                                                                          true) else jarFileName
          // A custom packaging hook returning true takes over fully. Otherwise the dependency is
          // packaged from the matching project library, and nothing is added if no such library
          // exists.
          if (!reimportCustomDependencyPackaging(project, mavenProject, facet, mavenArtifact, postTasks)) {
            val library = findLibrary(storage, moduleName, mavenArtifact)
            if (library != null) {
              val libraryUrls = library.libraryUrls
              addLibraryDependency(project, mavenProject, artifact, library, libraryUrls, mavenArtifact, resultFileName)
            }
          }
        })
      }
    }

    val iterator = conflictingJarNames.entries.iterator()
    // clear non-conflicting names
    while (iterator.hasNext()) {
      if (!iterator.next().value) iterator.remove()
    }
    // Runnables run in the order of getOrderedDependenciesToPackage, so subclasses that override
    // that order control the order of packaging elements.
    dependenciesToAdd.forEach(Consumer { r: Runnable -> r.run() })
  }


  /**
   * Without a conflict the name is finalName[-classifier].extension, so "core-1.0", classifier
   * "tests" and "jar" give "core-1.0-tests.jar". With a conflict it is
   * groupId-artifactId-version[-classifier].extension, so "com.x", "core", "1.0" give
   * "com.x-core-1.0-tests.jar".
   */
  protected open fun getJarFileNameForModule(mavenProject: MavenProject,
                                             depArtifact: MavenArtifact,
                                             depProject: MavenProject,
                                             withConflict: Boolean): String {
    if (withConflict) {
      val id = depProject.mavenId
      return id.groupId + "-" + id.artifactId + "-" + id.version +
             (if (StringUtil.isEmpty(depArtifact.classifier)) "" else "-" + depArtifact.classifier) + "." +
             depArtifact.extension
    }
    else {
      return depProject.finalName +
             (if (StringUtil.isEmpty(depArtifact.classifier)) "" else "-" + depArtifact.classifier) + "." +
             depArtifact.extension
    }
  }

  /**
   * Uses the resolved file's name when version equals baseVersion. Otherwise, for example a
   * resolved snapshot, it uses the file name built with the base version. A conflict adds a
   * groupId prefix: "util-1.0.jar" becomes "com.a-util-1.0.jar".
   */
  protected open fun getJarFileNameForLibrary(
    mavenProject: MavenProject,
    mavenArtifact: MavenArtifact,
    withConflict: Boolean
  ): String {
    val fileName = if (mavenArtifact.version == mavenArtifact.baseVersion)
      mavenArtifact.file.name
    else
      mavenArtifact.getFileNameWithBaseVersion(null, null)
    return if (withConflict) mavenArtifact.getGroupId() + "-" + fileName else fileName
  }


  /**
   * Empties the root, then adds the facet's resources element and the manifest copy. Dependency
   * elements are added afterwards by reimportDependenciesPackaging.
   */
  protected open fun prepareRootElement(project: Project,
                                        moduleName: String,
                                        facetName: String,
                                        mavenProject: MavenProject,
                                        rootElement: CompositePackagingElement<*>) {
    rootElement.removeAllChildren()
    rootElement
      .addOrFindChild(JavaeeArtifactUtil.getInstance().createFacetResourcesElement(project, moduleName, myFacetType, facetName))
    prepareArtifactManifest(rootElement, mavenProject)
  }

  protected fun prepareArtifactManifest(rootElement: CompositePackagingElement<*>, mavenProject: MavenProject) {
    // Reads the manifest from META-INF under the exploded output path, so it follows
    // doGetExplodedPath, including the added extension when exploded and archive paths coincide.
    val manifestPath = FileUtil.toSystemIndependentName(doGetExplodedPath(mavenProject) + "/META-INF/MANIFEST.MF")
    rootElement.addOrFindChild(PackagingElementFactory.getInstance().createFileCopyWithParentDirectories(manifestPath, ManifestFileUtil.MANIFEST_DIR_NAME))
  }


  /**
   * Default order is the Maven project's dependency list as returned.
   */
  protected open fun getOrderedDependenciesToPackage(mavenProject: MavenProject): List<MavenArtifact> {
    return mavenProject.getDependencies()
  }

  /**
   * Hook for library dependencies. Returning true tells reimportDependenciesPackaging that the
   * dependency was handled and no library lookup should follow. The default handles nothing.
   */
  protected open fun reimportCustomDependencyPackaging(project: Project,
                                                       mavenProject: MavenProject,
                                                       facet: JavaeeFacetImpostor,
                                                       depArtifact: MavenArtifact,
                                                       postTasks: MutableList<JavaeePostTask>): Boolean {
    return false
  }

  /**
   * Hook for module dependencies. Returning true skips the default module-output packaging; the
   * default returns false.
   */
  protected open fun addFacetDependency(storage: MutableEntityStorage,
                                        project: Project,
                                        artifactModel: JavaeeImporterArtifacts,
                                        mavenProject: MavenProject, artifact: JavaeeImporterArtifact,
                                        depModuleName: String, depArtifact: MavenArtifact,
                                        jarFileName: String): Boolean {
    return false
  }

  protected open fun addModuleDependency(project: Project,
                                         artifactModel: JavaeeImporterArtifacts,
                                         mavenProject: MavenProject,
                                         artifact: JavaeeImporterArtifact,
                                         depModuleName: String,
                                         depArtifact: MavenArtifact,
                                         jarFileName: String) {
    // Module outputs are placed under the facet type's default jar URI, normalized to start and
    // end with "/".
    doAddModuleDependency(project, mavenProject, artifact, depModuleName, depArtifact, jarFileName, buildCopyPackagingUrl())
  }

  /**
   * Wraps the module's output in a directory or an archive named jarFileName, depending on the
   * artifact's unpackNestedArchives setting. A missing properties object counts as packed. The
   * test output is used only when the dependency's classifier is exactly "tests".
   */
  protected open fun doAddModuleDependency(project: Project,
                                           mavenProject: MavenProject, artifact: JavaeeImporterArtifact,
                                           depModuleName: String,
                                           depArtifact: MavenArtifact,
                                           jarFileName: String, relativeOutputPath: String) {
    val factory = PackagingElementFactory.getInstance()

    val artifactProperties = getProperties(artifact)
    val unpackModuleJars = artifactProperties != null && artifactProperties.getUnpackNestedArchives()
    val packagingElement: CompositePackagingElement<*> = if (unpackModuleJars) factory.createDirectory(jarFileName) else factory.createArchive(
      jarFileName)

    val moduleOutput: PackagingElement<*> = if ("tests" == depArtifact.getClassifier())
      factory.createTestModuleOutput(depModuleName, project)
    else
      factory.createModuleOutput(depModuleName, project)
    packagingElement.addOrFindChild(moduleOutput)
    addPackagingElements(project, mavenProject, artifact, relativeOutputPath, listOf(packagingElement))
  }

  /**
   * Two independent steps. When isLinkViaManifest is true, the elements' classpath entries are
   * added to the artifact's manifest, if one is found. When shouldIncludeInArtifact is true, the
   * elements are added under relativeOutputPath. With the defaults, only the second step runs.
   */
  private fun addPackagingElements(project: Project, mavenProject: MavenProject, artifact: JavaeeImporterArtifact,
                                   relativeOutputPath: String, elements: List<PackagingElement<*>>) {
    val factory = PackagingElementFactory.getInstance()

    if (isLinkViaManifest(mavenProject)) {
      val classpathPrefix = getManifestClasspathPrefix(mavenProject)
      val copiedElements: MutableList<PackagingElement<*>> = ArrayList()
      for (element in elements) {
        copiedElements.add(ArtifactUtil.copyWithChildren(element, project))
      }
      // The classpath layout uses the manifest classpath prefix when it is non-null, and otherwise
      // the same relativeOutputPath used for inclusion. The classpath is built from
      // copyWithChildren results, not from the elements added to the artifact below.
      val classpathElements = factory.createParentDirectories(StringUtil.notNullize(classpathPrefix, relativeOutputPath), copiedElements)
      val packagingResolvingContext = DefaultPackagingElementResolvingContext(project)
      val classpath = ManifestFileUtil.getClasspathForElements(classpathElements, packagingResolvingContext, artifact.artifactType)
      val manifestFile = ManifestFilesInfo().getManifestFile(artifact.rootElement, artifact.artifactType, packagingResolvingContext)
      if (manifestFile != null) {
        manifestFile.addToClasspath(classpath)
      }
    }

    if (shouldIncludeInArtifact(mavenProject)) {
      artifact.rootElement.addOrFindChildren(factory.createParentDirectories(relativeOutputPath, elements))
    }
  }

  /**
   * Libraries go under the same normalized default jar URI as module outputs.
   */
  protected open fun addLibraryDependency(project: Project,
                                          mavenProject: MavenProject,
                                          artifact: JavaeeImporterArtifact,
                                          library: JavaeeFacetLibraryWrapper,
                                          libraryUrls: Array<String>,
                                          depArtifact: MavenArtifact,
                                          jarFileName: String) {
    doAddLibraryDependency(project, mavenProject, artifact, library, libraryUrls, buildCopyPackagingUrl(), jarFileName)
  }

  protected open fun doAddLibraryDependency(project: Project,
                                            mavenProject: MavenProject,
                                            artifact: JavaeeImporterArtifact,
                                            library: JavaeeFacetLibraryWrapper,
                                            libraryUrls: Array<String>,
                                            relativeOutputPath: String, jarFileName: String) {
    addPackagingElements(project, mavenProject, artifact, relativeOutputPath, createLibraryElements(library, libraryUrls, jarFileName))
  }


  /**
   * A library with exactly one compiled root whose file name differs from jarFileName becomes a
   * single file copy renamed to jarFileName. For example, root file "util-1.0.jar" with
   * jarFileName "com.a-util-1.0.jar" is copied under the qualified name. In every other case,
   * including multi-root libraries, the library's own elements are used and no renaming happens.
   */
  private fun createLibraryElements(depLibrary: JavaeeFacetLibraryWrapper,
                                    depLibraryUrls: Array<String>,
                                    jarFileName: String): List<PackagingElement<*>> {
    if (depLibraryUrls.size == 1) {
      val filePath = FileUtil.toSystemIndependentName(PathUtil.getLocalPath(VfsUtilCore.urlToPath(depLibraryUrls[0])))
      val fileName = PathUtil.getFileName(filePath)
      if (fileName != jarFileName) {
        return listOf<PackagingElement<*>>(PackagingElementFactory.getInstance().createFileCopy(filePath, jarFileName))
      }
    }
    return depLibrary.createLibraryElements()
  }

  protected fun setDescriptor(facet: JavaeeFacetImpostor, metaData: ConfigFileMetaData, path: String) {
    // Paths with no file on the local file system are skipped, so the facet keeps whatever config
    // file it had for that metadata.
    val file = LocalFileSystem.getInstance().findFileByPath(path) ?: return
    setDescriptorUrl(facet, metaData, file.url)
  }

  protected fun setDescriptorUrl(facet: JavaeeFacetImpostor, metaData: ConfigFileMetaData, url: String) {
    facet.replaceConfigFile(metaData, url)
  }

  /**
   * Makes sure the URI starts and ends with "/", for example "lib" becomes "/lib/" and "/lib/"
   * stays as is, so it can be used directly as a relative output directory.
   */
  private fun buildCopyPackagingUrl(): String {
    var url = getDependencyPackagingUrl()
    if (!StringUtil.startsWithChar(url, '/')) url = "/$url"
    if (!StringUtil.endsWithChar(url, '/')) url = "$url/"
    return url
  }

  /**
   * Hook for manifest classpath linking in addPackagingElements; off by default.
   */
  protected open fun isLinkViaManifest(project: MavenProject): Boolean {
    return false
  }

  /**
   * Null means addPackagingElements falls back to the dependency's relativeOutputPath for manifest
   * classpath entries.
   */
  open fun getManifestClasspathPrefix(project: MavenProject): String? {
    return null
  }

  /**
   * Hook controlling whether dependency elements are added to the artifact root; on by default.
   */
  protected open fun shouldIncludeInArtifact(project: MavenProject): Boolean {
    return true
  }

  protected fun getDependencyPackagingUrl(): String {
    return myFacetType.getDefaultUriForJar()
  }

  /**
   * Combines getArtifactConfigs and the lookup below, returning only the matched XML element, or
   * null.
   */
  protected fun findConfigElementForArtifact(
    artifact: MavenArtifact,
    project: MavenProject,
    path: String,
    childPath: String
  ): Element? {
    return findConfigElementForArtifact(
      artifact, getArtifactConfigs(
      project, path, childPath
    )
    )
      ?.config
  }

  /**
   * Returns the first entry of configs, in list order, whose groupId and artifactId equal the
   * artifact's, or null when none matches.
   */
  protected fun findConfigElementForArtifact(artifact: MavenArtifact,
                                             configs: List<ArtifactConfig>): ArtifactConfig? {
    for (each in arrayOf(artifact.classifier, null)) {
      for (eachConfig in configs) {
        if (eachConfig.groupId == artifact.groupId && eachConfig.artifactId == artifact.artifactId &&
            each == artifact.classifier) {
          return eachConfig
        }
      }
    }
    return null
  }

  /**
   * The configuration element of the plugin named by myPluginGroupID and myPluginArtifactID in
   * this Maven project; the helpers below search inside it.
   */
  protected fun getConfig(p: MavenProject): Element? {
    return p.getPluginConfiguration(myPluginGroupID, myPluginArtifactID)
  }

  protected fun getConfig(p: MavenProject, path: String): Element? {
    return MavenJDOMUtil.findChildByPath(getConfig(p), path)
  }

  protected fun findConfigValue(p: MavenProject, path: String): String? {
    return MavenJDOMUtil.findChildValueByPath(getConfig(p), path)
  }

  protected fun findConfigValue(p: MavenProject, path: String, defaultValue: String): String {
    // The non-null assertion relies on findChildValueByPath returning defaultValue when the path
    // is absent.
    return MavenJDOMUtil.findChildValueByPath(getConfig(p), path, defaultValue)!!
  }

  /**
   * Collects child elements found via path and childPath, keeping only those that have both
   * groupId and artifactId values. It returns an empty list when the plugin has no configuration.
   */
  protected fun getArtifactConfigs(project: MavenProject, path: String, childPath: String): List<ArtifactConfig> {
    val element = getConfig(project) ?: return emptyList()
    val result = SmartList<ArtifactConfig>()
    for (each in MavenJDOMUtil.findChildrenByPath(element, path, childPath)) {
      val groupId = MavenJDOMUtil.findChildValueByPath(each, "groupId")
      val artifactId = MavenJDOMUtil.findChildValueByPath(each, "artifactId")
      if (groupId == null || artifactId == null) continue
      result.add(ArtifactConfig(groupId, artifactId, each))
    }
    return result
  }

  /**
   * Detection counts as disabled only when a framework type exists for the facet type and the
   * project excludes it; without a framework type the answer is false.
   */
  override fun isFacetDetectionDisabled(project: Project): Boolean {
    val excludesConfiguration = DetectionExcludesConfiguration.getInstance(project)
    val frameworkType = FrameworkDetectionUtil.findFrameworkTypeForFacetDetector(myFacetType)
    return frameworkType != null && excludesConfiguration.isExcludedFromDetection(frameworkType)
  }

  /**
   * Tags the new artifact with the Maven external source. ensureArtifactExists relies on that tag,
   * since an artifact without an external source is replaced on the next import.
   */
  protected fun addArtifact(artifactName: String, type: ArtifactType, artifactModel: JavaeeImporterArtifacts): JavaeeImporterArtifact {
    val element = type.createRootElement(artifactName)
    return artifactModel.addArtifact(artifactName, type, element, MavenRootModelAdapter.getMavenExternalSource())
  }

  /**
   * One configured artifact entry: its groupId and artifactId values plus the XML element that
   * holds them, for further lookups.
   */
  class ArtifactConfig(val groupId: String, val artifactId: String, val config: Element)

  /**
   * Returns null when the artifact has no properties from this provider, or when they are not
   * JavaeeArtifactProperties. Callers treat null as default settings.
   */
  protected fun getProperties(artifact: JavaeeImporterArtifact): JavaeeArtifactProperties? {
    val instance = JavaeeArtifactPropertiesProvider.getInstance()
    val existingProperties = artifact.getProperties(instance)
    return if (existingProperties is JavaeeArtifactProperties) existingProperties else null
  }

  /**
   * Scans exploded EJB artifacts and returns the first one named as the exploded EJB client
   * artifact of depModuleName, or null. Because artifacts are matched by name, this finds a client
   * artifact only if it was created under the name MavenUtil.getEjbClientArtifactName produces.
   */
  protected fun findEjbClientArtifactDependency(artifactModel: JavaeeImporterArtifacts, depModuleName: String): JavaeeImporterArtifact? {
    val explodedEjbArtifactType = JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType()
    for (artifact in artifactModel.getArtifactsByType(explodedEjbArtifactType)) {
      if (artifact.name == MavenUtil.getEjbClientArtifactName(depModuleName, true)) {
        return artifact
      }
    }
    return null
  }
}
