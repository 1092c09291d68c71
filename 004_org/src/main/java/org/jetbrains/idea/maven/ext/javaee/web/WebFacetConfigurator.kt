/*
 * Turns the maven-war-plugin settings of a Maven project into web facet settings, packaging rules
 * and extracted WAR overlays during Maven import. reimportFacet fills a WebFacetImpostor through
 * reimportJavaeeFacet, which sets up the web.xml descriptor and web roots before the base import
 * runs. It then copies the impostor's roots, source roots and config items into the module's
 * WebSettingsEntity. The overlay tasks work in two phases. During import, war-typed dependencies
 * are recorded as web roots under an overlays directory and queued as post tasks when stale. Later
 * the post tasks delete orphaned overlay directories, extract changed WARs and commit extra
 * app-server artifact settings.
 */
package org.jetbrains.idea.maven.ext.javaee.web

import com.intellij.framework.detection.DetectionExcludesConfiguration
import com.intellij.javaee.DeploymentDescriptorsConstants
import com.intellij.javaee.appServers.facet.AppServerWebFacetSettingsService
import com.intellij.javaee.artifact.JavaeeArtifactUtil
import com.intellij.javaee.web.WebRoot
import com.intellij.javaee.web.artifact.WebArtifactUtil
import com.intellij.javaee.web.facet.WebFacet
import com.intellij.javaee.web.facet.WebFacetConfiguration
import com.intellij.javaee.web.facet.WebFacetType
import com.intellij.javaee.web.facet.WebRootData
import com.intellij.javaee.web.workspaceModel.WebSettingsEntity
import com.intellij.javaee.web.workspaceModel.modifyWebSettingsEntity
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.packaging.artifacts.ArtifactManager
import com.intellij.packaging.artifacts.ArtifactPointerManager
import com.intellij.packaging.artifacts.ArtifactType
import com.intellij.packaging.elements.CompositePackagingElement
import com.intellij.packaging.elements.PackagingElementFactory
import com.intellij.packaging.impl.artifacts.ArtifactUtil
import com.intellij.packaging.impl.elements.ArtifactPackagingElement
import com.intellij.packaging.impl.elements.ProductionModuleOutputPackagingElement
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.util.UriUtil
import com.intellij.util.containers.CollectionFactory
import com.intellij.util.io.Decompressor
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.util.jar.JarFile
import java.util.regex.Pattern
import org.jdom.Element
import org.jetbrains.idea.maven.ext.MavenExtBundle
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetConfiguratorBase
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetImpostor
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetLibraryWrapper
import org.jetbrains.idea.maven.ext.javaee.JavaeeImporterArtifact
import org.jetbrains.idea.maven.ext.javaee.JavaeeImporterArtifacts
import org.jetbrains.idea.maven.ext.javaee.JavaeePostTask
import org.jetbrains.idea.maven.ext.javaee.OutputFileNameMappingResolver
import org.jetbrains.idea.maven.model.MavenArtifact
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsTree
import org.jetbrains.idea.maven.utils.MavenJDOMUtil
import org.jetbrains.idea.maven.utils.MavenLog
import org.jetbrains.idea.maven.utils.MavenUtil
import org.jetbrains.jps.maven.compiler.MavenPatternFileFilter

class WebFacetConfigurator : JavaeeFacetConfiguratorBase<WebFacet, WebFacetConfiguration, WebFacetType>(
  "org.apache.maven.plugins",
  "maven-war-plugin",
  "war",
  WebFacetType.getInstance()
) {

  /**
   * Creates the web settings entity with the default facet name and empty source roots, web roots
   * and config items; reimportFacet fills these lists later.
   */
  override fun createWorkspaceEntity(module: ModuleEntity.Builder): WebSettingsEntity.Builder {
    return WebSettingsEntity.create(
      myDefaultFacetName, ModuleId(module.name), emptyList(), emptyList(), emptyList(), module.entitySource) {
      this.module = module
    }
  }

  override fun reimportFacet(storage: MutableEntityStorage,
                             project: Project,
                             moduleName: String,
                             sourceRoots: Array<String>,
                             artifactModel: JavaeeImporterArtifacts,
                             mavenTree: MavenProjectsTree,
                             mavenProject: MavenProject,
                             mavenProjectToModuleName: Map<MavenProject, String>,
                             postTasks: MutableList<JavaeePostTask>) {
    // The impostor collects web roots and descriptors in memory; nothing reaches the workspace
    // model until the modify call below.
    val facet = WebFacetImpostor()
    reimportJavaeeFacet(storage, project, moduleName, sourceRoots, artifactModel,
                        facet, myDefaultFacetName, mavenTree, mavenProject, mavenProjectToModuleName, postTasks)

    // first throws if storage holds no WebSettingsEntity for this module name, so one must already
    // exist by the time the base import returns.
    val webSettingsEntity = storage.entities(WebSettingsEntity::class.java).first { it.module.name == moduleName }
    storage.modifyWebSettingsEntity(webSettingsEntity) { this.sourceRoots = facet.sourceRoots
      this.webRoots = facet.getWebRootDataList()
      this.configFileItems = facet.getConfigFileItems()
    }

    // The WebRoot objects are disposed once their data has been copied into the entity as
    // WebRootData, since nothing else keeps them.
    for (each in facet.webRoots) {
      Disposer.dispose(each)
    }
  }

  /**
   * Uses warName (or the base target name) and appends the classifier after a dash when one is
   * set, e.g. warName "shop" and classifier "tests" give "shop-tests".
   */
  override fun getTargetName(p: MavenProject): String {
    val warName = findConfigValue(p, "warName", super.getTargetName(p))
    val classifier = findConfigValue(p, "classifier")
    return if (StringUtil.isEmpty(classifier)) warName else "$warName-$classifier"
  }

  /**
   * An explicit webappDirectory wins; otherwise the exploded WAR goes to the build directory under
   * the final name.
   */
  override fun getExplodedPath(p: MavenProject): String {
    val result = findConfigValue(p, "webappDirectory")
    return if (result == null) {
      makePath(p, p.buildDirectory, p.finalName)
    }
    else {
      makePath(p, result)
    }
  }

  override fun reimportJavaeeFacet(storage: MutableEntityStorage,
                                   project: Project,
                                   moduleName: String,
                                   sourceRoots: Array<String>,
                                   artifactModel: JavaeeImporterArtifacts,
                                   facet: JavaeeFacetImpostor,
                                   facetName: String,
                                   mavenTree: MavenProjectsTree,
                                   mavenProject: MavenProject,
                                   mavenProjectToModuleName: Map<MavenProject, String>,
                                   postTasks: MutableList<JavaeePostTask>) {
    val webFacet = facet as WebFacetImpostor
    // Web roots must be rebuilt before the base import, because overlay handling reached from it
    // adds more roots to the same facet.
    reimportWebRoots(webFacet, mavenProject)
    super.reimportJavaeeFacet(storage, project, moduleName, sourceRoots, artifactModel, facet, facetName, mavenTree, mavenProject,
                              mavenProjectToModuleName, postTasks)
    // Both tasks are put at the front, and RemoveOldOverlaysPostTask goes in last so it runs
    // first; tasks the base call appended, such as overlay extraction, stay after them.
    // RemoveOldOverlaysPostTask is built here, after the base call, so its snapshot includes the
    // overlay roots that call added.
    postTasks.add(0, SetupAdditionalSettingsPostTask())
    postTasks.add(0, RemoveOldOverlaysPostTask(mavenProject, webFacet))
  }

  override fun prepareRootElement(project: Project,
                                  moduleName: String,
                                  facetName: String,
                                  mavenProject: MavenProject,
                                  rootElement: CompositePackagingElement<*>) {
    // Strips every element except this module's own production output, leaving the root to be
    // rebuilt from scratch on each import.
    ArtifactUtil.removeChildrenRecursively(rootElement
    ) { e -> e !is ProductionModuleOutputPackagingElement || moduleName != e.getModuleName() }

    // An empty root means the module output was not there, so it is added under the facet type's
    // default directory; if more than one child remains, the second child is moved by moveChild(1,
    // -1).
    val addModule = rootElement.getChildren().isEmpty()
    val factory = PackagingElementFactory.getInstance()
    if (addModule) {
      factory.getOrCreateDirectory(rootElement, myFacetType.getDefaultUriForDirectory()).addOrFindChild(
        factory.createModuleOutput(moduleName, project))
    }
    else if (rootElement.getChildren().size > 1) {
      rootElement.moveChild(1, -1)
    }

    // The manifest and the facet resources element are added after the module output, and
    // addOrFindChild avoids duplicating them on repeated imports.
    prepareArtifactManifest(rootElement, mavenProject)
    rootElement.addOrFindChild(
      JavaeeArtifactUtil.getInstance().createFacetResourcesElement(project, moduleName, myFacetType, facetName))
  }

  protected override fun getArtifactType(exploded: Boolean): ArtifactType {
    return if (exploded) WebArtifactUtil.getInstance().getExplodedWarArtifactType() else WebArtifactUtil.getInstance()
      .getWarArtifactType()
  }

  private fun reimportWebRoots(facet: WebFacetImpostor, mavenProject: MavenProject) {
    // Roots are cleared first, so every import rebuilds the list from configuration alone.
    facet.removeAllWebRoots()
    val webSourceDir = getWebRootPath(mavenProject)

    val xmlFile = findConfigValue(mavenProject, "webXml")
    // An explicit webXml path is used as given; otherwise the descriptor is taken as
    // WEB-INF/web.xml under the war source directory, e.g. src/main/webapp/WEB-INF/web.xml.
    val descriptorFile = if (xmlFile != null) makePath(mavenProject, xmlFile) else makePath(mavenProject, webSourceDir,
                        "WEB-INF/web.xml")
    val data = DeploymentDescriptorsConstants.WEB_XML_META_DATA
    setDescriptor(facet, data, descriptorFile)

    // webResources entries are added before the war source directory, and a resource without a
    // directory is ignored; targetPath defaults to "/".
    for (each in MavenJDOMUtil.findChildrenByPath(getConfig(mavenProject), "webResources", "resource")) {
      val dir = MavenJDOMUtil.findChildValueByPath(each, "directory")
      val targetPath: String = MavenJDOMUtil.findChildValueByPath(each, "targetPath", "/")!!
      if (dir != null) addWebRoot(facet, mavenProject, dir, targetPath)
    }
    // The war source directory goes last; if a webResources entry already pointed at the same
    // directory, that entry's targetPath is the one kept.
    addWebRoot(facet, mavenProject, webSourceDir)
  }

  /**
   * Defaults to src/main/webapp when warSourceDirectory is not configured; descriptors are looked
   * up in the same directory.
   */
  private fun getWebRootPath(mavenProject: MavenProject): String {
    return findConfigValue(mavenProject, "warSourceDirectory", "src/main/webapp")
  }

  override fun getDescriptorsDirectoryPath(mavenProject: MavenProject): String {
    return getWebRootPath(mavenProject)
  }

  private fun addWebRoot(facet: WebFacetImpostor, mavenProject: MavenProject, rootDir: String, targetPath: String = "/") {
    // Roots are compared by URL, so adding the same directory twice keeps only the first root and
    // its target path.
    val url = VfsUtilCore.pathToUrl(makePath(mavenProject, rootDir))
    if (!getExistingWebRootUrls(facet).contains(url)) facet.addWebRootNoFire(url, targetPath)
  }

  /**
   * Reorders dependencies so those matching an overlays/overlay entry come first, in the order of
   * the overlay entries; the rest follow in their original order. For example, overlays [B, A]
   * with dependencies [X, A, B] give [B, A, X].
   */
  override fun getOrderedDependenciesToPackage(mavenProject: MavenProject): List<MavenArtifact> {
    val deps = super.getOrderedDependenciesToPackage(mavenProject)
    val confs = getArtifactConfigs(mavenProject, "overlays", "overlay")
    return deps.sortedWith { o1, o2 ->
      val c1 = findConfigElementForArtifact(o1, confs)
      val c2 = findConfigElementForArtifact(o2, confs)
      val i1 = confs.indexOf(c1)
      val i2 = confs.indexOf(c2)
      if (i1 == -1 && i2 == -1) return@sortedWith deps.indexOf(o1) - deps.indexOf(o2)
      if (i1 == -1) return@sortedWith 1
      if (i2 == -1) return@sortedWith -1
      i1 - i2
    }
  }

  /**
   * Without outputFileNameMapping, the file name pattern is artifactId-version.extension, with the
   * classifier added when the artifact has one. When names conflict, a groupId prefix is added
   * unless the pattern already holds it. For example, core 1.0 jar in group org.ex becomes
   * org.ex-core-1.0.jar.
   */
  override fun getJarFileNameForModule(mavenProject: MavenProject,
                                       depArtifact: MavenArtifact,
                                       depProject: MavenProject,
                                       withConflict: Boolean): String {
    var mapping = findConfigValue(mavenProject, "outputFileNameMapping")
    if (mapping == null) {
      mapping = if (depArtifact.getClassifier().isNullOrBlank()) "@{artifactId}@-@{version}@.@{extension}@" else "@{artifactId}@-@{version}@-@{classifier}@.@{extension}@"
    }
    if (withConflict && !mapping.contains("@{groupId}@")) {
      mapping = "@{groupId}@-$mapping"
    }
    return OutputFileNameMappingResolver.resolveOutputFileNameMapping(mapping, depArtifact)
  }

  /**
   * Only a configured outputFileNameMapping overrides the base naming; the groupId prefix rule on
   * conflicts is the same as for modules.
   */
  override fun getJarFileNameForLibrary(mavenProject: MavenProject, mavenArtifact: MavenArtifact, withConflict: Boolean): String {
    var mapping = findConfigValue(mavenProject, "outputFileNameMapping") ?: return super.getJarFileNameForLibrary(mavenProject, mavenArtifact,
      withConflict)
    if (withConflict && !mapping.contains("@{groupId}@")) {
      mapping = "@{groupId}@-$mapping"
    }
    return OutputFileNameMappingResolver.resolveOutputFileNameMapping(mapping, mavenArtifact)
  }


  override fun addFacetDependency(storage: MutableEntityStorage,
                                  project: Project,
                                  artifactModel: JavaeeImporterArtifacts,
                                  mavenProject: MavenProject,
                                  artifact: JavaeeImporterArtifact,
                                  depModuleName: String,
                                  depArtifact: MavenArtifact,
                                  jarFileName: String): Boolean {
    // Returns false for anything not typed war; every war dependency returns true, including
    // overlays marked skip, which then get no packaging element.
    if (!isOverlay(depArtifact)) return false

    addOverlay(mavenProject, depArtifact, object : AddOverlayTask {
      override fun add(mavenProject: MavenProject, depArtifact: MavenArtifact, settings: OverlaySettings) {
        // The dependency's module WAR artifact is nested by pointer under the overlay's
        // targetPath, which collectSettings defaults to "/".
        val pointer = ArtifactPointerManager.getInstance(project).createPointer(
          MavenUtil.getArtifactName(myPackaging, depModuleName, true))
        val instance = PackagingElementFactory.getInstance()
        val rootElement = artifact.getRootElement()
        val targetPath = settings.targetPath
        instance.getOrCreateDirectory(rootElement, targetPath!!).addOrFindChild(ArtifactPackagingElement(project, pointer))
      }
    })
    return true
  }

  override fun addModuleDependency(project: Project,
                                   artifactModel: JavaeeImporterArtifacts,
                                   mavenProject: MavenProject,
                                   artifact: JavaeeImporterArtifact,
                                   depModuleName: String,
                                   depArtifact: MavenArtifact,
                                   jarFileName: String) {
    // A client-classifier dependency is packaged as the EJB client artifact of the dependency
    // module, in an archive named jarFileName. If no such client artifact is found, nothing is
    // added.
    if ("client" == depArtifact.getClassifier()) {
      val artifactDep = findEjbClientArtifactDependency(artifactModel, depModuleName)
      if (artifactDep != null) {
        val factory = PackagingElementFactory.getInstance()
        val relativePath = getDependencyPackagingUrl() + "/" + jarFileName
        // Checked before the archive is created, so an excluded path leaves no empty archive
        // behind.
        if (isPackagingExcluded(mavenProject, relativePath)) return
        val parent = factory.getOrCreateArchive(artifact.getRootElement(), relativePath)
        parent.addOrFindChild(factory.createArtifactElement(artifactDep.getName(), project))
      }
    }
    else {
      super.addModuleDependency(project, artifactModel, mavenProject, artifact, depModuleName, depArtifact, jarFileName)
    }
  }

  override fun doAddModuleDependency(project: Project,
                                     mavenProject: MavenProject,
                                     artifact: JavaeeImporterArtifact,
                                     depModuleName: String,
                                     depArtifact: MavenArtifact,
                                     jarFileName: String,
                                     relativeOutputPath: String) {
    // Module and library dependencies both pass through packagingIncludes/packagingExcludes before
    // the base adds them.
    if (!isPackagingExcluded(mavenProject, relativeOutputPath, jarFileName)) {
      super.doAddModuleDependency(project, mavenProject, artifact, depModuleName, depArtifact, jarFileName, relativeOutputPath)
    }
  }

  override fun doAddLibraryDependency(project: Project,
                                      mavenProject: MavenProject,
                                      artifact: JavaeeImporterArtifact,
                                      library: JavaeeFacetLibraryWrapper,
                                      libraryUrls: Array<String>,
                                      relativeOutputPath: String,
                                      jarFileName: String) {
    if (!isPackagingExcluded(mavenProject, relativeOutputPath, jarFileName)) {
      super.doAddLibraryDependency(project, mavenProject, artifact, library, libraryUrls, relativeOutputPath, jarFileName)
    }
  }

  /**
   * Without a plugin configuration nothing is excluded. Otherwise the path has its leading slash
   * stripped and separators converted before matching, e.g. "/WEB-INF/lib/a.jar" is tested as
   * "WEB-INF/lib/a.jar".
   */
  private fun isPackagingExcluded(mavenProject: MavenProject, relativePath: String): Boolean {
    val configElement = getConfig(mavenProject)
    if (configElement != null) {
      val packagingIncludes = MavenJDOMUtil.findChildValueByPath(configElement, "packagingIncludes")
      val packagingExcludes = MavenJDOMUtil.findChildValueByPath(configElement, "packagingExcludes")
      val path = FileUtil.toSystemDependentName(relativePath.removePrefix("/"))
      return !MavenPatternFileFilter(packagingIncludes, packagingExcludes).accept(path)
    }
    return false
  }


  private fun isPackagingExcluded(mavenProject: MavenProject, relativeOutputPath: String, jarFileName: String): Boolean {
    // Joins the output directory and jar name, e.g. "WEB-INF/lib" and "a.jar" give
    // "WEB-INF/lib/a.jar", in system-independent form for the overload above.
    val relativePath = FileUtil.toSystemIndependentName(File(relativeOutputPath, jarFileName).getPath())
    return isPackagingExcluded(mavenProject, relativePath)
  }

  override fun reimportCustomDependencyPackaging(project: Project,
                                                 mavenProject: MavenProject,
                                                 facet: JavaeeFacetImpostor,
                                                 depArtifact: MavenArtifact,
                                                 postTasks: MutableList<JavaeePostTask>): Boolean {
    // war dependencies are claimed here and extracted as overlays; other types go back to the base
    // handling.
    if (!isOverlay(depArtifact)) return false

    addOverlay(mavenProject, depArtifact, (object : AddOverlayTask {
      override fun add(mavenProject: MavenProject, depArtifact: MavenArtifact, settings: OverlaySettings) {
        val task = OverlayExtractingTask()
        task.addIfNecessary(project, mavenProject, facet as WebFacetImpostor, depArtifact, settings, postTasks)
      }
    }))
    return true
  }

  override fun isLinkViaManifest(project: MavenProject): Boolean {
    return getManifestClasspathPrefix(project) != null
  }


  /**
   * A prefix is returned only when addClasspath is exactly "true", defaulting to "/"; a null
   * result also makes isLinkViaManifest false.
   */
  override fun getManifestClasspathPrefix(project: MavenProject): String? {
    val addClasspath = findConfigValue(project, "archive.manifest.addClasspath")
    if ("true" != addClasspath) return null
    return findConfigValue(project, "archive.manifest.classpathPrefix", "/")
  }

  private interface AddOverlayTask {
    fun add(mavenProject: MavenProject, depArtifact: MavenArtifact, settings: OverlaySettings)
  }

  /**
   * Skipped overlays stop here, so neither packaging nor extraction happens for them.
   */
  private fun addOverlay(mavenProject: MavenProject, artifact: MavenArtifact, task: AddOverlayTask) {
    val settings = collectSettings(mavenProject, artifact)
    if (settings.isSkipped) return

    task.add(mavenProject, artifact, settings)
  }

  private fun collectSettings(project: MavenProject, artifact: MavenArtifact): OverlaySettings {
    // configElement may be null when no overlay entry matches, and each lookup below then falls
    // back to its default.
    val configElement = findConfigElementForArtifact(artifact, project, "overlays", "overlay")
    val result = OverlaySettings()
    result.targetPath = MavenJDOMUtil.findChildValueByPath(configElement, "targetPath", "/")
    result.isSkipped = "true" == MavenJDOMUtil.findChildValueByPath(configElement, "skip", "false")

    // Global defaults are comma-separated lists, including all files and excluding META-INF
    // content unless configured otherwise.
    val defaultIncludes = collectGlobalPatterns(project, "dependentWarIncludes", "**/*")
    val defaultExcludes = collectGlobalPatterns(project, "dependentWarExcludes", "META-INF/**")

    // Per-overlay includes or excludes replace the global lists entirely rather than adding to
    // them.
    result.includes = collectPatterns(configElement, "includes", defaultIncludes)
    result.excludes = collectPatterns(configElement, "excludes", defaultExcludes)
    return result
  }

  private fun collectGlobalPatterns(project: MavenProject, path: String, defaultValue: String): List<Pattern> {
    val result = ArrayList<Pattern>()
    val value = findConfigValue(project, path, defaultValue)
    for (each in StringUtil.split(value, ",")) {
      MavenUtil.collectPattern(each, result)
    }
    return result
  }

  private fun getExistingWebRootUrls(facet: WebFacetImpostor): MutableList<String?> {
    val result = ArrayList<String?>()
    for (each in facet.webRoots) {
      result.add(each.getDirectoryUrl())
    }
    return result
  }

  private class OverlaySettings {
    var targetPath: String? = null
    var isSkipped: Boolean = false
    var includes: List<Pattern>? = null
    var excludes: List<Pattern>? = null
  }

  private fun isOverlay(depArtifact: MavenArtifact): Boolean {
    return "war" == depArtifact.getType()
  }

  /**
   * An absent element yields the defaults, but an element with no children yields an empty list.
   * Child names are the singular of the element name, e.g. include under includes.
   */
  private fun collectPatterns(configElement: Element?, elementName: String, defaultPatterns: List<Pattern>): List<Pattern> {
    val element = configElement?.getChild(elementName)
    if (element == null) return defaultPatterns

    val result = ArrayList<Pattern>()

    for (eachElement in element.getChildren(StringUtil.unpluralize(elementName))) {
      val value = (eachElement as Element).value
      if (value != null) MavenUtil.collectPattern(value, result)
    }
    return result
  }

  /**
   * Keeps the info file beside the directory rather than inside it, e.g. overlays/g.a-1.0 pairs
   * with overlays/g.a-1.0.info, so extraction into the directory cannot clobber it.
   */
  private fun makeOverlayInfoFile(overlayDir: File): File {
    return File(overlayDir.getParentFile(), overlayDir.getName() + ".info")
  }

  /**
   * Deletes overlay directories that no current web root refers to. The root set is captured in
   * the constructor, and paths are compared in system-independent form.
   */
  private inner class RemoveOldOverlaysPostTask(private val mavenProject: MavenProject, facet: WebFacetImpostor) : JavaeePostTask {
    private val currentRoots = CollectionFactory.createFilePathSet()

    init {
      for (each in facet.webRoots) {
        val file = each.getFile()
        if (file != null) {
          currentRoots.add(FileUtil.toSystemIndependentName(file.getPath()))
        }
      }
    }

    override fun perform(project: Project, progressIndicator: ProgressIndicator) {
      val overlaysDir = File(makePath(mavenProject, "overlays"))
      val existingSubdirs = overlaysDir.listFiles()
      // listFiles returns null when the overlays directory does not exist, and then there is
      // nothing to clean.
      if (existingSubdirs == null) return

      for (eachSubdir in existingSubdirs) {
        if (!currentRoots.contains(FileUtil.toSystemIndependentName(eachSubdir.getPath()))) {
          // The .info files themselves are listed too, but their own info file, such as
          // x.info.info, normally does not exist, so they are left to be deleted with their
          // directory.
          val infoFile = makeOverlayInfoFile(eachSubdir!!)
          // Only directories with an info file, which means they were extracted by this code, are
          // deleted; other content under overlays is left alone.
          if (infoFile.exists()) {
            FileUtil.delete(eachSubdir)
            FileUtil.delete(infoFile)
          }
        }
      }
    }
  }

  /**
   * Extracts one WAR overlay into overlays/<groupId>.<artifactId>-<version>. The fields are set by
   * addIfNecessary, which must run before perform.
   */
  private inner class OverlayExtractingTask : JavaeePostTask {
    private var myMavenProject: MavenProject? = null
    private var myArtifact: MavenArtifact? = null
    private var myRelativePath: String? = null
    private var mySettings: OverlaySettings? = null
    private var myOutputDir: File? = null

    fun addIfNecessary(project: Project, mavenProject: MavenProject, facet: WebFacetImpostor, artifact: MavenArtifact, settings: OverlaySettings?, postTasks: MutableList<JavaeePostTask>) {
      // If the WAR file is not on disk, no web root is added and no extraction is queued.
      if (!artifact.getFile().exists()) return

      myMavenProject = mavenProject
      myArtifact = artifact
      mySettings = settings

      // The overlays directory is excluded from framework detection.
      disableFacetsDetection(project)

      val groupId = myArtifact!!.getGroupId()
      val artifactId = myArtifact!!.getArtifactId()
      // For example, group org.ex, artifact ui and version 1.0 give overlays/org.ex.ui-1.0.
      val overlayName = groupId + "." + artifactId + "-" + myArtifact!!.getVersion()
      myRelativePath = "overlays/$overlayName"
      val outputDir = File(makePath(myMavenProject!!, myRelativePath!!))
      myOutputDir = outputDir

      val targetPath = mySettings!!.targetPath
      // The web root is registered on every import, while the extraction task is queued only when
      // the overlay is stale.
      addWebRoot(facet, myMavenProject!!, myRelativePath!!, targetPath!!)
      if (shouldUpdateOverlay(myOutputDir!!, mySettings!!)) {
        postTasks.add(this)
      }
    }

    private fun disableFacetsDetection(project: Project) {
      val excludesConfiguration = DetectionExcludesConfiguration.getInstance(project)
      excludesConfiguration.addExcludedUrl(VfsUtilCore.pathToUrl(makePath(myMavenProject!!, "overlays")), null)
    }

    override fun perform(project: Project, progressIndicator: ProgressIndicator) {
      progressIndicator.setText(MavenExtBundle.message("progress.text.clearing.war.overlay.content.for", myArtifact))
      // The old content is deleted first, so files removed from the WAR or newly excluded do not
      // linger.
      FileUtil.delete(myOutputDir!!)
      val path = myOutputDir!!.toPath()
      extractWarContent(project, path, mySettings!!, progressIndicator)
      // The .info file is written only once the extraction has ended, so a cancelled one is
      // extracted again by the next import.
      saveOverlaySettings(myOutputDir!!, mySettings!!)

      // The refresh runs later on the application thread so the IDE sees the extracted files.
      scheduleFileRefresh()
    }

    /**
     * Stale means the directory or info file is missing, the info file cannot be read, or its
     * content differs from what the current settings would write.
     */
    fun shouldUpdateOverlay(overlayDir: File, settings: OverlaySettings): Boolean {
      if (!overlayDir.exists()) return true

      val infoFile = makeOverlayInfoFile(overlayDir)
      if (!infoFile.exists()) return true

      try {
        val expectedContent = makeInfoFileContent(settings)
        val actualContent = FileUtil.loadFile(infoFile)
        return expectedContent != actualContent
      }
      catch (e: IOException) {
        return true
      }
    }

    /**
     * A write failure is only logged; the missing info file makes the next import extract again.
     */
    fun saveOverlaySettings(overlayDir: File, settings: OverlaySettings) {
      val file = makeOverlayInfoFile(overlayDir)
      val content = makeInfoFileContent(settings)
      try {
        FileUtil.delete(file)
        val bytes = content.toByteArray(StandardCharsets.UTF_8)
        FileUtil.writeToFile(file, bytes)
      }
      catch (e: IOException) {
        MavenLog.LOG.info(e)
      }
    }

    /**
     * Three lines: the WAR file's modification time, then the include and exclude pattern sources.
     * A rebuilt WAR or changed patterns therefore change the content and force re-extraction.
     */
    private fun makeInfoFileContent(settings: OverlaySettings): String {
      val timestamp = myArtifact!!.getFile().lastModified().toString()
      val includes = settings.includes
      val includesString = makePatternsString(includes!!)
      val excludes = settings.excludes
      val excludesString = makePatternsString(excludes!!)
      return """
      $timestamp
      $includesString
      $excludesString
      """.trimIndent()
    }

    /**
     * The JarFile is opened only for its entry count, which drives the progress fraction; the
     * entries themselves are read by Decompressor.
     */
    fun extractWarContent(project: Project?, outputDir: Path, settings: OverlaySettings, process: ProgressIndicator) {
      process.setText(MavenExtBundle.message("progress.text.extracting.war.overlay.content.for", myArtifact))

      try {
        JarFile(myArtifact!!.getFile()).use { jar ->
          Files.createDirectories(outputDir)
          val size = jar.size()
          var index = 0

          Decompressor.Zip(myArtifact!!.getFile()).filter { entryName ->
            if (process.isCanceled()) {
              throw ProcessCanceledException()
            }
            // Trailing slashes are removed so directory entries match the same patterns as files,
            // e.g. "css/" is tested as "css".
            val name = UriUtil.trimTrailingSlashes(entryName!!)
            process.setText2(name)
            process.setFraction((index++.toDouble()) / size)
            MavenUtil.isIncluded(name, settings.includes, settings.excludes)
          }.extract(outputDir)
        }
      }
      catch (e: IOException) {
        MavenUtil.showError(project, MavenExtBundle.message("notification.title.cannot.extract.content", myArtifact), e)
        // Without its directory the overlay counts as stale and is extracted again.
        FileUtil.delete(outputDir.toFile())
      }
    }

    /**
     * Tasks are equal when they share the same MavenProject instance and an equal artifact;
     * settings and output directory are not compared, and hashCode uses the same two fields.
     */
    override fun equals(o: Any?): Boolean {
      if (this === o) return true
      if (o == null || javaClass != o.javaClass) return false
      val task = o as OverlayExtractingTask
      return myMavenProject === task.myMavenProject && myArtifact == task.myArtifact
    }

    override fun hashCode(): Int {
      var result = if (myMavenProject != null) myMavenProject.hashCode() else 0
      result = 31 * result + (if (myArtifact != null) myArtifact.hashCode() else 0)
      return result
    }

    /**
     * Duplicates are dropped and the rest sorted, so pattern order in the configuration does not
     * affect the info file, e.g. "b, a, b" becomes "a, b".
     */
    private fun makePatternsString(patterns: List<Pattern>): String {
      val set: MutableSet<String> = HashSet<String>()
      for (each in patterns) {
        set.add(each.pattern())
      }

      val list = ArrayList<String>(set)
      list.sort()
      return StringUtil.join(list, ", ")
    }

    private fun scheduleFileRefresh() {
      ApplicationManager.getApplication().invokeLater(Runnable {
          VirtualFileManager.getInstance().refreshWithoutFileWatcher(true)
        })
    }
  }

  /**
   * Lets an app-server service, if one is registered, adjust artifacts after import. Changes are
   * committed in a write action only when the model was modified.
   */
  private inner class SetupAdditionalSettingsPostTask : JavaeePostTask {
    override fun perform(project: Project, progressIndicator: ProgressIndicator) {
      val artifactManager = ArtifactManager.getInstance(project)
      val artifactModel = artifactManager.createModifiableModel()
      try {
        AppServerWebFacetSettingsService.getInstance()?.setupAdditionalSettings(project, "Maven", artifactModel)
        if (artifactModel.isModified()) {
          runBlockingCancellable {
            writeAction {
              artifactModel.commit()
            }
          }
        }
      }
      finally {
        // The modifiable model is disposed in every case, including when the service throws or the
        // commit fails.
        artifactModel.dispose()
      }
    }
  }

  /**
   * Holds web roots in memory during import; reimportFacet later copies them into the workspace
   * entity.
   */
  internal class WebFacetImpostor : JavaeeFacetImpostor() {
    val webRoots = mutableListOf<WebRoot>()

    /**
     * Only appends to the list; duplicate checks are left to addWebRoot.
     */
    fun addWebRootNoFire(url: String, path: String): WebRoot {
      val webRoot = WebRoot(url, path)
      webRoots.add(webRoot)
      return webRoot
    }

    fun removeAllWebRoots() {
      webRoots.clear()
    }

    /**
     * Converts each root to its URL and relative path, the form stored in WebSettingsEntity.
     */
    fun getWebRootDataList(): List<WebRootData> =
      webRoots.map { WebRootData(it.getDirectoryUrl(), it.getRelativePath()) }.toMutableList()
  }
}
