/*
 * Sets up the Java EE application (EAR) facet and its packaging artifacts when a Maven project is
 * reimported, driven by the maven-ear-plugin configuration. reimportFacet builds an impostor facet
 * and runs reimportJavaeeFacet, which resolves the application.xml location and calls the base
 * reimport. It then copies the collected descriptor items into the module's settings entity and,
 * when asked to, inlines WAR contents for skinny WARs. The dependency hooks all resolve their
 * bundle directory and file name through link, and some of them queue ApplicationXmlAppender edits
 * in myAppenders. reimportJavaeeFacet hands the queued edits to a GenerateApplicationXmlPostTask
 * and then clears the list; that task later builds a fresh descriptor, applies the edits, and
 * writes it only if the text changed.
 */
package org.jetbrains.idea.maven.ext.javaee.ear

import com.intellij.facet.FacetType
import com.intellij.facet.FacetTypeId
import com.intellij.ide.highlighter.XmlFileType
import com.intellij.jam.model.util.JamCommonUtil
import com.intellij.javaee.DeploymentDescriptorsConstants
import com.intellij.javaee.application.facet.JavaeeApplicationFacet
import com.intellij.javaee.application.facet.JavaeeApplicationFacetConfiguration
import com.intellij.javaee.application.facet.JavaeeApplicationFacetType
import com.intellij.javaee.application.model.xml.application.JavaeeApplication
import com.intellij.javaee.artifact.JavaeeArtifactUtil
import com.intellij.javaee.facet.JavaeeFacetType
import com.intellij.javaee.web.artifact.WebArtifactUtil
import com.intellij.javaee.web.facet.WebFacet
import com.intellij.javaee.web.facet.WebFacetType
import com.intellij.javaee.workspaceModel.JavaeeApplicationSettingsEntity
import com.intellij.javaee.workspaceModel.modifyJavaeeApplicationSettingsEntity
import com.intellij.javaee.ejb.facet.EjbFacet
import com.intellij.javaee.ui.packaging.WebApplicationArtifactType
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.ui.configuration.DefaultModulesProvider
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.packaging.artifacts.ArtifactType
import com.intellij.packaging.elements.ArtifactRootElement
import com.intellij.packaging.elements.CompositePackagingElement
import com.intellij.packaging.elements.PackagingElement
import com.intellij.packaging.elements.PackagingElementFactory
import com.intellij.packaging.impl.artifacts.ArtifactUtil
import com.intellij.packaging.impl.artifacts.DefaultPackagingElementResolvingContext
import com.intellij.packaging.impl.artifacts.PackagingElementPath
import com.intellij.packaging.impl.artifacts.PackagingElementProcessor
import com.intellij.packaging.impl.elements.ArchivePackagingElement
import com.intellij.packaging.impl.elements.ArtifactElementType
import com.intellij.packaging.impl.elements.ArtifactPackagingElement
import com.intellij.packaging.impl.elements.FileCopyPackagingElement
import com.intellij.packaging.impl.elements.LibraryPackagingElement
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.util.PathUtil
import com.intellij.util.SmartList
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.descriptors.ConfigFileFactory
import com.intellij.util.descriptors.ConfigFileItem
import com.intellij.util.descriptors.ConfigFileMetaData
import com.intellij.util.descriptors.ConfigFileVersion
import com.intellij.util.text.VersionComparatorUtil
import org.jdom.Element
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
import org.jetbrains.idea.maven.utils.ManifestBuilder
import org.jetbrains.idea.maven.utils.MavenJDOMUtil
import org.jetbrains.idea.maven.utils.MavenLog
import org.jetbrains.idea.maven.utils.MavenUtil
import java.io.File
import java.io.IOException

/**
 * Logger used only when saving the regenerated descriptor text fails.
 */
private val LOG = logger<EarFacetConfigurator>()

/**
 * myPluginGroupID and myPluginArtifactID, used below for plugin and execution lookups, and
 * myDefaultFacetName, used for the settings entity, all come from the base class.
 */
internal class EarFacetConfigurator : JavaeeFacetConfiguratorBase<JavaeeApplicationFacet, JavaeeApplicationFacetConfiguration, JavaeeApplicationFacetType>(
  "org.apache.maven.plugins",
  "maven-ear-plugin",
  "ear",
  JavaeeApplicationFacetType.getInstance(),
  "JavaEE") {
  // Pending edits to application.xml, shared between the dependency callbacks that add to it and
  // reimportJavaeeFacet, which snapshots it into a post task and clears it in a finally block. The
  // clear means edits queued during one reimport never carry over into the next call.
  private val myAppenders: MutableList<ApplicationXmlAppender> = ArrayList()

  // The entity starts with an empty list; reimportFacet fills configFileItems once the descriptor
  // URLs are known. Tying it to the module by both ModuleId and the module's own entity source
  // keeps it grouped with that module.
  override fun createWorkspaceEntity(module: ModuleEntity.Builder): JavaeeApplicationSettingsEntity.Builder {
    return JavaeeApplicationSettingsEntity.create(myDefaultFacetName, ModuleId(module.name), emptyList(), module.entitySource) {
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
                             mavenProjectToModuleName: Map<MavenProject, String>, postTasks: MutableList<JavaeePostTask>) {
    // The impostor only gathers config file items such as descriptor URLs during reimport; they
    // are copied into the workspace entity afterwards.
    val facet: JavaeeFacetImpostor = JavaeeApplicationFacetImpostor()
    reimportJavaeeFacet(storage, project, moduleName, sourceRoots, artifactModel, facet, myDefaultFacetName, mavenTree,
                        mavenProject, mavenProjectToModuleName, postTasks)

    // first throws NoSuchElementException if no settings entity exists for this module, so one
    // must already be in the storage before this runs.
    val jaSettingsEntity = storage.entities(JavaeeApplicationSettingsEntity::class.java)
                             .first { it.module.name == moduleName }
    // Copied after reimportJavaeeFacet so that the application.xml and, if present, jboss-app.xml
    // URLs set there are persisted.
    storage.modifyJavaeeApplicationSettingsEntity(jaSettingsEntity) {
      configFileItems = facet.configFileItems
    }

    // Runs last because it rewrites the EAR artifact's packaging tree, which the earlier reimport
    // steps fill in.
    processSkinnyWars(artifactModel, project, moduleName, mavenProject)
  }

  override fun prepareRootElement(project: Project,
                                  moduleName: String,
                                  facetName: String,
                                  mavenProject: MavenProject,
                                  rootElement: CompositePackagingElement<*>) {
    super.prepareRootElement(project, moduleName, facetName, mavenProject, rootElement)

    // An explicit earSourceDirectory wins. The src/main/application default is used only if that
    // directory exists on disk, so a project without it gets no extra copy element.
    var sourceDirectory = findConfigValue(mavenProject, "earSourceDirectory")
    if (sourceDirectory == null) {
      val defaultPath = makePath(mavenProject, "src/main/application")
      val defaultPathAbs = File(FileUtil.toSystemDependentName(defaultPath))
      if (defaultPathAbs.exists()) {
        sourceDirectory = defaultPath
      }
    }

    if (sourceDirectory != null) {
      // Copies the directory's contents into the archive root. addOrFindChild keeps repeated
      // reimports from adding a second copy of an equal element.
      rootElement.addOrFindChild(
        PackagingElementFactory.getInstance().createDirectoryCopyWithParentDirectories(
          FileUtil.toSystemIndependentName(sourceDirectory), "/"
        )
      )
    }
  }

  // A relative workDirectory is resolved against the project directory and canonicalized. For
  // example, "target/ear" in project "/p" gives "/p/target/ear", and "../out" gives "/out". A
  // blank value counts as unset and falls back to buildDirectory/finalName.
  override fun getExplodedPath(p: MavenProject): String {
    val workDirectory = findConfigValue(p, "workDirectory")
    if (!workDirectory.isNullOrBlank()) {
      val absoluteWorkDirectory: String
      if (FileUtil.isAbsolute(workDirectory)) {
        absoluteWorkDirectory = workDirectory
      }
      else {
        absoluteWorkDirectory = p.directory + '/' + workDirectory
      }
      return FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(absoluteWorkDirectory))
    }
    return makePath(p, p.buildDirectory, p.finalName)
  }

  // Same resolution as getExplodedPath, but for outputDirectory; a blank or missing value defers
  // to the base class.
  override fun getArchiveOutputPath(p: MavenProject): String {
    val outputDirectory = findConfigValue(p, "outputDirectory")
    if (!outputDirectory.isNullOrBlank()) {
      val absoluteOutputDirectory: String
      if (FileUtil.isAbsolute(outputDirectory)) {
        absoluteOutputDirectory = outputDirectory
      }
      else {
        absoluteOutputDirectory = p.directory + '/' + outputDirectory
      }
      return FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(absoluteOutputDirectory))
    }
    return super.getArchiveOutputPath(p)
  }

  // A blank earName is treated as unset.
  override fun getTargetName(p: MavenProject): String {
    val earName = findConfigValue(p, "earName")
    if (!earName.isNullOrBlank()) {
      return earName
    }
    return super.getTargetName(p)
  }

  // Libraries and modules share the same naming rule through generateJarName.
  override fun getJarFileNameForLibrary(mavenProject: MavenProject, mavenArtifact: MavenArtifact, withConflict: Boolean): String {
    return generateJarName(mavenProject, mavenArtifact, withConflict)
  }

  // depProject is not consulted; only the dependency's Maven coordinates decide the file name.
  override fun getJarFileNameForModule(mavenProject: MavenProject,
                                       depArtifact: MavenArtifact,
                                       depProject: MavenProject,
                                       withConflict: Boolean): String {
    return generateJarName(mavenProject, depArtifact, withConflict)
  }

  // Impostor that can locate the application.xml item among the collected config file items and
  // resolve it to a VirtualFile for the post task.
  internal class JavaeeApplicationFacetImpostor : JavaeeFacetImpostor() {
    fun applicationDescriptorExists(): Boolean {
      return applicationDescriptor != null
    }

    /**
     * Null when no application.xml item was registered.
     */
    val applicationDescriptorUrl: String?
      get() {
        val item = applicationDescriptor
        return item?.url
      }

    /**
     * Null when there is no URL or when the virtual file system cannot find a file at that URL,
     * for example before the descriptor is first generated.
     */
    val applicationDescriptorVirtualFile: VirtualFile?
      get() {
        val applicationDescriptorUrl = applicationDescriptorUrl ?: return null
        return VirtualFileManager.getInstance().findFileByUrl(applicationDescriptorUrl)
      }

    /**
     * Picks the first item whose id matches the application.xml metadata; any other descriptors,
     * such as jboss-app.xml, are ignored.
     */
    private val applicationDescriptor: ConfigFileItem?
      get() = this.configFileItems.firstOrNull { it.id == DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA.id }
  }

  // Picks the file-name rule by plugin version: compare("3.0.0", version) > 0 means the version is
  // older. For example, "2.10.1" uses the legacy fileNameMapping, passed as "" when unset. A
  // missing plugin or version goes the 3.x way.
  private fun generateJarName(mavenProject: MavenProject, mavenArtifact: MavenArtifact, withConflict: Boolean): String {
    val plugin = mavenProject.findPlugin(myPluginGroupID, myPluginArtifactID)
    val version = plugin?.version
    if (version != null && VersionComparatorUtil.compare("3.0.0", version) > 0) {
      return OutputFileNameMappingResolver.resolveLegacyFileNameMapping(
        findConfigValue(mavenProject, "fileNameMapping") ?: "", mavenArtifact, withConflict)
    }

    // On a name conflict, a custom mapping without a groupId token gets one prepended. For
    // example, "@{artifactId}@.@{extension}@" becomes "@{groupId}@-@{artifactId}@.@{extension}@".
    // When nothing is configured, the default pattern below already includes the groupId.
    var outputFileNameMapping = findConfigValue(mavenProject, "outputFileNameMapping")
    if (withConflict && outputFileNameMapping != null && !outputFileNameMapping.contains("@{groupId}@")) {
      outputFileNameMapping = "@{groupId}@-$outputFileNameMapping"
    }
    return OutputFileNameMappingResolver.resolveOutputFileNameMapping(
      StringUtil.notNullize(outputFileNameMapping, "@{groupId}@-@{artifactId}@-@{version}@@{dashClassifier?}@.@{extension}@"),
      mavenArtifact)
  }

  // Resolves the application.xml path before the base reimport runs. An explicit applicationXml
  // wins; otherwise the file is application.xml under generatedDescriptorLocation, or under
  // buildDirectory when that is unset as well.
  override fun reimportJavaeeFacet(storage: MutableEntityStorage,
                                   project: Project,
                                   moduleName: String,
                                   sourceRoots: Array<String>,
                                   artifactModel: JavaeeImporterArtifacts,
                                   facet: JavaeeFacetImpostor,
                                   facetName: String,
                                   mavenTree: MavenProjectsTree,
                                   mavenProject: MavenProject,
                                   mavenProjectToModuleName: Map<MavenProject, String>, postTasks: MutableList<JavaeePostTask>) {
    val descriptorPath: String
    var applicationXml: String? = findConfigValue(mavenProject, "applicationXml")
    if (applicationXml != null) {
      descriptorPath = applicationXml
    }
    else {
      var generatedDescriptorLocation = findConfigValue(mavenProject, "generatedDescriptorLocation")
      if (generatedDescriptorLocation == null) generatedDescriptorLocation = mavenProject.buildDirectory
      applicationXml = makePath(mavenProject, generatedDescriptorLocation, "application.xml")
      descriptorPath = applicationXml
    }

    // A relative path is prefixed with the project directory. For example,
    // "src/main/application/META-INF/application.xml" in "/p" becomes
    // "/p/src/main/application/META-INF/application.xml".
    val file = File(descriptorPath)
    val absoluteDescriptorPath: String
    if (file.isAbsolute) {
      absoluteDescriptorPath = descriptorPath
    }
    else {
      absoluteDescriptorPath = mavenProject.directory + '/' + descriptorPath
    }

    setDescriptorUrl(facet, DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA, VfsUtilCore.pathToUrl(absoluteDescriptorPath))

    // A jboss block in the plugin configuration adds a jboss-app.xml descriptor under
    // buildDirectory, but only when its metadata can be found.
    if (getConfig(mavenProject, "jboss") != null) {
      val jbossEarMetadata = EarUtils.findJBossAppDescriptorMetaData()
      if (jbossEarMetadata != null) {
        val jbossAppXmlPath = makePath(mavenProject, mavenProject.buildDirectory, "jboss-app.xml")
        setDescriptorUrl(facet, jbossEarMetadata, VfsUtilCore.pathToUrl(jbossAppXmlPath))
      }
    }

    // try/finally clears myAppenders even if the base reimport throws, so a failed import leaves
    // no stale edits behind.
    try {
      super.reimportJavaeeFacet(storage, project, moduleName, sourceRoots, artifactModel, facet, facetName, mavenTree, mavenProject,
                                mavenProjectToModuleName, postTasks)

      if (shouldGenerateAppXml(mavenProject)) {
        // toTypedArray makes a new array, so the task keeps its edits after myAppenders is cleared
        // in the finally block.
        postTasks.add(GenerateApplicationXmlPostTask(mavenProject, (facet as JavaeeApplicationFacetImpostor),
                                                     *myAppenders.toTypedArray<ApplicationXmlAppender>()))
      }
    }
    finally {
      myAppenders.clear()
    }
  }

  // With no maven-ear-plugin declared, generation is on. An execution bound to phase none turns it
  // off. Otherwise generateApplicationXml decides, defaulting to true when unset; any value other
  // than a case-insensitive "true" means false.
  private fun shouldGenerateAppXml(mavenProject: MavenProject) = when {
      mavenProject.findPlugin(myPluginGroupID, myPluginArtifactID) == null -> {
        true
      }
      skipGenerationUsingPhaseExecutionConfig(mavenProject) -> {
        false
      }
      else -> {
        findConfigValue(mavenProject, "generateApplicationXml")?.toBoolean() ?: true
      }
    }

  /**
   * Generation is skipped when the `default-generate-application-xml` execution is bound to phase 'none'
   */
  private fun skipGenerationUsingPhaseExecutionConfig(mavenProject: MavenProject) = mavenProject.findPlugin(myPluginGroupID, myPluginArtifactID)?.let { plugin ->
    plugin.executions.stream().filter { it.executionId == "default-generate-application-xml" }.findFirst().map { it.phase == "none" }.orElse(
      false)
  } ?: false

  // Only when skinnyWars is "true" (default "false"): web application artifacts nested in the EAR
  // are replaced by their contents, and WEB-INF/lib entries already on the EAR manifest classpath
  // are dropped.
  private fun processSkinnyWars(artifactModel: JavaeeImporterArtifacts,
                                project: Project,
                                moduleName: String,
                                mavenProject: MavenProject) {

    val skinnyWars = findConfigValue(mavenProject, "skinnyWars", "false").toBoolean()
    if (!skinnyWars) {
      return
    }

    val warElements = ArrayList<Pair<CompositePackagingElement<*>, ArtifactPackagingElement>>()

    val earArtifact = findArtifact(artifactModel, moduleName, true)

    // The manifest classpath is space separated and reduced to bare file names. For example,
    // "lib/a-1.0.jar b.jar" gives ["a-1.0.jar", "b.jar"]. An empty classpath leaves nothing to
    // strip, so the method stops.
    val classpath: String = ManifestBuilder.getClasspath(mavenProject)
    val earClasspathFiles = StringUtil.split(classpath, " ").map { s -> s.substring(s.lastIndexOf("/").let { if (it == -1) 0 else it + 1 }) }
    if (ContainerUtil.isEmpty(earClasspathFiles)) {
      return
    }

    // Collects each reference to a web application artifact along with its direct parent. The tree
    // is only changed after the walk, so it is not modified while it is being traversed.
    ArtifactUtil.processPackagingElements(
      earArtifact.rootElement, ArtifactElementType.ARTIFACT_ELEMENT_TYPE,
      object : PackagingElementProcessor<ArtifactPackagingElement>() {
        override fun process(element: ArtifactPackagingElement, path: PackagingElementPath): Boolean {
          val artifactName = element.artifactName
          if (artifactName != null) {
            val elementArtifact = artifactModel.findArtifact(artifactName)
            if (elementArtifact != null && elementArtifact.artifactType is WebApplicationArtifactType) {
              val parent = path.lastParent
              // A reference with no parent has no place to inline into and is skipped.
              if (parent == null) {
                return true
              }
              warElements.add(Pair.pair(parent, element))
            }
          }
          return true
        }
      },
      DefaultPackagingElementResolvingContext(project), false,
      earArtifact.artifactType)

    for (pair in warElements) {
      val parent = pair.first
      val artifactPackagingElement = pair.second
      val artifactName = artifactPackagingElement.artifactName ?: continue
      val warArtifact = artifactModel.findArtifact(artifactName) ?: continue
      // The artifact reference is replaced by copies of the WAR's elements. An ArtifactRootElement
      // contributes its children so no extra directory level appears; any other root is copied as
      // a whole.
      parent.removeChild(artifactPackagingElement)
      val rootElement = warArtifact.rootElement
      if (rootElement is ArtifactRootElement<*>) {
        for (child in rootElement.children) {
          parent.addOrFindChild(ArtifactUtil.copyWithChildren(child, project))
        }
      }
      else {
        parent.addOrFindChild(ArtifactUtil.copyWithChildren(rootElement, project))
      }

      // Both WEB-INF and WEB-INF/lib must already exist among the inlined elements; otherwise
      // neither library pruning nor the manifest rewrite below happens.
      val webInfElement = parent.findCompositeChild("WEB-INF")
      if (webInfElement != null) {
        val libElement = webInfElement.findCompositeChild("lib")
        if (libElement != null) {

          // Removals are collected and applied after the loop so libElement's children are not
          // modified while being iterated.
          val toRemove: MutableList<PackagingElement<*>> = SmartList()
          for (warLibrary in libElement.children) {
            val warLibraryFiles = SmartList<String>()
            // A library is matched by the file names of its CLASSES roots. A library that cannot
            // be resolved is skipped, and so is kept.
            if (warLibrary is LibraryPackagingElement) {
              val library = warLibrary.findLibrary(DefaultModulesProvider(project)) { level, libraryName ->
                DefaultPackagingElementResolvingContext.findLibrary(
                  project, level, libraryName)
              } ?: continue
              val urls = library.getUrls(OrderRootType.CLASSES)
              urls.mapTo(warLibraryFiles) { File(PathUtil.getLocalPath(it)).name }
            }
            else if (warLibrary is ArchivePackagingElement) {
              val name = warLibrary.getName()
              warLibraryFiles.add(name)
            }

            // Removed only if every file of the entry is on the EAR classpath. An entry with no
            // files, or an element that is neither a library nor an archive, stays.
            if (!warLibraryFiles.isEmpty() && earClasspathFiles.containsAll(warLibraryFiles)) {
              toRemove.add(warLibrary)
            }

          }

          libElement.removeChildren(toRemove)

          val metaInfElement = parent.findCompositeChild("META-INF")
          if (metaInfElement != null) {
            val manifestFileElement = metaInfElement.children.firstOrNull { element ->
              element is FileCopyPackagingElement && element.getName() == "MANIFEST.MF"
            } as FileCopyPackagingElement?
            if (manifestFileElement != null) {
              // The WAR's manifest copy is redirected to a skinny manifest under
              // buildDirectory/temp/<module>/META-INF and still emitted as MANIFEST.MF. The module
              // is the artifact name before ":", for example "web" for "web:war exploded".
              val warModuleName = StringUtil.substringBefore(warArtifact.name, ":")
              val newManifestPath = mavenProject.buildDirectory + "/temp/" + warModuleName + "/META-INF/SKINNY_MANIFEST.MF"
              val filePath = FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(newManifestPath))
              manifestFileElement.setFilePath(filePath)
              manifestFileElement.setRenamedOutputFileName("MANIFEST.MF")
            }
          }
        }
      }
    }
  }

  // Post task that brings the application.xml on disk up to date with the queued edits. It holds
  // its own copy of the appenders and the facet impostor, whose descriptor URL says where to
  // write.
  private inner class GenerateApplicationXmlPostTask(private val mavenProject: MavenProject,
                                                     private val facet: JavaeeApplicationFacetImpostor,
                                                     private vararg val appenders: ApplicationXmlAppender) : JavaeePostTask {
    override fun perform(project: Project, progressIndicator: ProgressIndicator) {
      val metaData = DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA
      // The version is resolved when the task runs, before waiting for project initialization.
      val version = getDescriptorVersion(mavenProject, metaData)
      MavenUtil.runWhenInitialized(project) {
        try {
          // Descriptor state and current text are read once inside a read action; the rest of the
          // task works on this snapshot.
          val info = ReadAction.compute<ApplicationDescriptorInfo, RuntimeException?> {
            val applicationDescriptorFile = facet.applicationDescriptorVirtualFile
            val isTakenFromSource = isApplicationXmlTakenFromSource(applicationDescriptorFile)
            ApplicationDescriptorInfo(facet.applicationDescriptorExists(),
                                      applicationDescriptorFile?.let { VfsUtilCore.loadText(it) },
                                      facet.applicationDescriptorUrl,
                                      facet.applicationDescriptorVirtualFile, isTakenFromSource)
          }
          // Without an application.xml item, there is nothing to generate into.
          if (!info.applicationDescriptorExists) {
            MavenLog.LOG.info("No application.xml config exists, will not generate report")
            return@runWhenInitialized
          }
          // A descriptor the user supplies through applicationXml is never overwritten.
          if (info.applicationDescriptorVirtualFile != null && info.isTakenFromSource) {
            MavenLog.LOG.info("application descriptor " + info.applicationDescriptorVirtualFile + " is not generated, will not regenerate it")
            return@runWhenInitialized
          }
          // A fresh descriptor of the chosen version is first created in a throwaway temp
          // directory. The appenders run on that template, not on the existing file, so entries
          // are rebuilt from scratch each time.
          val tmpDir = FileUtil.createTempDirectory("app.xml", Integer.toHexString(project.getName().hashCode()), true)
          try {
            val tmpIOFile = File(tmpDir, "application.xml")
            val virtualFile = WriteCommandAction.writeCommandAction(project).compute<VirtualFile?, RuntimeException> {
              ConfigFileFactory.getInstance().createFile(project, VfsUtil.toUri(tmpIOFile).toString(), version, true)
            }
            if (virtualFile == null) {
              MavenLog.LOG.warn("Cannot create temp application descriptor in " + tmpIOFile.toURI())
              return@runWhenInitialized
            }
            val newContent = getNewFileContent(project, virtualFile, metaData)
            // StringUtil.equals accepts nulls. If the new content equals the current text,
            // including both being null, nothing is written and the file is left untouched.
            if (!StringUtil.equals(newContent, info.text)) {
              WriteCommandAction.writeCommandAction(project).compute<String?, RuntimeException> {
                writeNewApplicationXmlFile(project, facet.applicationDescriptorUrl, version, newContent)
              }
            }
          }
          finally {
            // The temp directory is deleted whatever happens; a failure to delete is ignored on
            // purpose so it cannot hide the result.
            try {
              FileUtil.deleteRecursively(tmpDir.toPath())
            }
            catch (e: IOException) {
            }
          }
        }
        catch (e: IOException) {
          // IOExceptions from creating the temp directory or loading text are logged, not
          // rethrown.
          MavenLog.LOG.warn(e)
        }
      }
    }

    /**
     * True only when applicationXml is configured and resolves, relative to the project directory,
     * to the same path as the given file. A null file or an unset setting gives false.
     */
    fun isApplicationXmlTakenFromSource(file: VirtualFile?): Boolean {
      if (file == null) {
        return false
      }
      var applicationXml: String? = findConfigValue(mavenProject, "applicationXml") ?: return false
      val applicationFile = File(applicationXml)
      if (!applicationFile.isAbsolute) {
        applicationXml = mavenProject.directory + '/' + applicationXml
      }
      val absoluteDescriptorFile = File(applicationXml)
      return FileUtil.pathsEqual(absoluteDescriptorFile.absolutePath, file.path)
    }

    /**
     * Creates or opens the descriptor at url with the given version, then saves newContent into
     * it. Null content leaves the file's text as it is. The return value is newContent, which can
     * be null.
     */
    fun writeNewApplicationXmlFile(project: Project,
                                   url: String?,
                                   version: ConfigFileVersion?,
                                   newContent: String?): String? {
      val applicationFile = ConfigFileFactory.getInstance().createFile(project, url, version, true)
      if (applicationFile == null) {
        MavenLog.LOG.warn("Cannot create application descriptor in " + facet.applicationDescriptorUrl)
        return null
      }

      if (newContent != null) {
        try {
          VfsUtil.saveText(applicationFile, newContent)
        }
        catch (e: IOException) {
          LOG.warn(e)
        }
      }
      else {
        MavenLog.LOG.warn("Generated application XML is null, will not override existing")
      }
      return newContent
    }

    /**
     * The template text is parsed as an XML PSI file named after the metadata's file name, with
     * its line separators normalized. Every appender edits the JavaeeApplication root in queue
     * order before the file is reformatted. The text is returned with system line separators, or
     * null when no root element is found.
     */
    @Throws(IOException::class)
    fun getNewFileContent(project: Project,
                          applicationFile: VirtualFile,
                          metaData: ConfigFileMetaData): String? {
      val psiFile = PsiFileFactory.getInstance(project).createFileFromText(metaData.fileName, XmlFileType.INSTANCE,
                                                                           StringUtil.convertLineSeparators(
                                                                             VfsUtilCore.loadText(applicationFile)))
      val root = JamCommonUtil.getRootElement(psiFile, JavaeeApplication::class.java)
      if (root != null) {
        for (appender in appenders) {
          appender.append(root)
        }
        CodeStyleManager.getInstance(project).reformat(psiFile)
        return StringUtil.convertLineSeparators(psiFile.text, System.lineSeparator())
      }
      return null
    }

  }

  // The plugin's version setting is matched exactly against the metadata's version names; an unset
  // or unknown value falls back to the metadata default.
  private fun getDescriptorVersion(mavenProject: MavenProject, metaData: ConfigFileMetaData): ConfigFileVersion {
    val version = findConfigValue(mavenProject, "version")
    for (fileVersion in metaData.versions) {
      if (fileVersion.name == version) {
        return fileVersion
      }
    }
    return metaData.defaultVersion
  }

  // Exploded builds use the exploded EAR type; otherwise the archive EAR type is used.
  override fun getArtifactType(exploded: Boolean): ArtifactType {
    return if (exploded)
      JavaeeArtifactUtil.getInstance().explodedEarArtifactType
    else
      JavaeeArtifactUtil.getInstance().earArtifactType
  }

  // Links a dependency module that has a web or EJB facet into the EAR and queues its
  // application.xml entry. pom dependencies return true without linking anything. false means no
  // matching facet was found in the dependency module.
  override fun addFacetDependency(storage: MutableEntityStorage,
                                  project: Project,
                                  artifactModel: JavaeeImporterArtifacts,
                                  mavenProject: MavenProject,
                                  artifact: JavaeeImporterArtifact,
                                  depModuleName: String,
                                  depArtifact: MavenArtifact,
                                  jarFileName: String): Boolean {
    if ("pom" == depArtifact.type) {
      return true
    }
    var depFacetTypeId: FacetTypeId<*>? = null

    val availableFacetTypesList = ArrayList<JavaeeFacetType<*, *>>()
    // Web is always a candidate. EJB is added only when a registered facet type with EjbFacet.ID
    // exists and is a JavaeeFacetType.
    availableFacetTypesList.add(WebFacetType.getInstance())

    val optionalEjb = FacetType.EP_NAME.findFirstSafe { next -> next.getId() == EjbFacet.ID }
    if (optionalEjb is JavaeeFacetType<*, *>) {
      availableFacetTypesList.add(optionalEjb)
    }

    val availableFacetTypes = availableFacetTypesList.toTypedArray<JavaeeFacetType<*, *>>()
    var depFacetType: FacetType<*, *>? = null
    // The first facet type found in the dependency module wins, so a module with both web and EJB
    // facets is treated as web.
    for (each in availableFacetTypes) {
      val facetInModuleExists = facetInModuleExists(storage, depModuleName, each)
      if (facetInModuleExists) {
        depFacetType = each
        break
      }
    }

    // Looked up before the facet check, so the Linker callback below can capture it.
    val artifactDep: JavaeeImporterArtifact? = findArtifactDependency(artifactModel, depModuleName, depArtifact)

    if (depFacetType == null) {
      return false
    }

    depFacetTypeId = depFacetType.getId()

    link(mavenProject, depArtifact, jarFileName, true,
         object : Linker() {
           override fun link(dir: String?, artifactName: String, configElement: Element?) {

             // For example, bundleDir "modules" and name "app.war" give "modules/app.war"; an
             // empty or null dir gives just "app.war".
             val relativePath = if (StringUtil.isEmpty(dir)) artifactName else dir + "/" + artifactName
             // Without a matching exploded artifact, no packaging element is added, but the
             // application.xml entry is still queued.
             if (artifactDep != null) {
               val factory = PackagingElementFactory.getInstance()
               val element: CompositePackagingElement<*> =
                 if (shouldUnpackNestedArchive(configElement, mavenProject, artifact, depArtifact)) {
                   factory.getOrCreateDirectory(artifact.rootElement, relativePath)
                 }
                 else {
                   factory.getOrCreateArchive(artifact.rootElement, relativePath)
                 }
               val artifactElement = factory.createArtifactElement(artifactDep.name, project)
               element.addOrFindChild(artifactElement)
             }
             val isWeb = depFacetTypeId == WebFacet.ID
             // Only web modules carry a context root, read from the module config with "/" as the
             // default.
             val contextRoot = if (isWeb) MavenJDOMUtil.findChildValueByPath(configElement, "contextRoot", "/") else null
             writeFacetIntoAppXml(relativePath, isWeb, contextRoot)
           }
         })


    return true
  }

  // Any one of three settings turns unpacking on: the module's own unpack flag, a comma-separated
  // unpackTypes list containing the dependency type (for example "war,ejb" with type "ejb"), or
  // the artifact's unpackNestedArchives property.
  internal fun shouldUnpackNestedArchive(moduleConfigElement: Element?,
                                         mavenProject: MavenProject,
                                         artifact: JavaeeImporterArtifact,
                                         depArtifact: MavenArtifact): Boolean {
    if (MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "unpack").toBoolean()) return true

    val unpackTypes = findConfigValue(mavenProject, "unpackTypes")
    if (unpackTypes != null && StringUtil.split(unpackTypes, ",").contains(depArtifact.type)) return true

    val artifactProperties = getProperties(artifact)
    if (artifactProperties != null && artifactProperties.unpackNestedArchives) return true

    return false
  }

  // Adds the module under its bundle directory: dir "lib" gives parent path "lib/", and a null dir
  // gives "/". No application.xml entry is queued for it.
  override fun addModuleDependency(project: Project,
                                   artifactModel: JavaeeImporterArtifacts,
                                   mavenProject: MavenProject,
                                   artifact: JavaeeImporterArtifact,
                                   depModuleName: String,
                                   depArtifact: MavenArtifact,
                                   jarFileName: String) {
    link(mavenProject, depArtifact, jarFileName, true,
         object : Linker() {
           override fun link(dir: String?, artifactName: String, configElement: Element?) {
             val parentPath = (if (dir == null) "/" else "$dir/")
             doAddModuleDependency(project, mavenProject, artifact, depModuleName, depArtifact, artifactName, parentPath)
           }
         })
  }

  // Adds the library jar under its bundle directory. It is listed as a java module in
  // application.xml only when the module config has includeInApplicationXml set to exactly "true".
  // For example, dir "lib" and name "x.jar" give "lib/x.jar".
  override fun addLibraryDependency(project: Project,
                                    mavenProject: MavenProject,
                                    artifact: JavaeeImporterArtifact,
                                    library: JavaeeFacetLibraryWrapper,
                                    libraryUrls: Array<String>,
                                    depArtifact: MavenArtifact,
                                    jarFileName: String) {
    link(mavenProject, depArtifact, jarFileName, true,
         object : Linker() {
           override fun link(dir: String?, artifactName: String, configElement: Element?) {
             doAddLibraryDependency(project, mavenProject, artifact, library, libraryUrls, dir ?: "", artifactName)

             val includeInApplicationXml = MavenJDOMUtil.findChildValueByPath(configElement, "includeInApplicationXml")
             if ("true" == includeInApplicationXml) {
               writeJavaModuleIntoAppXml((dir ?: "") + (if (dir.isNullOrEmpty()) "" else "/") + artifactName)
             }
           }
         })
  }

  // Queues an edit that adds a web or ejb module entry. The edit does nothing if a module with the
  // same web-uri (for web) or ejb path already exists, so a single run never duplicates an entry.
  // The context root is set whenever one is given.
  internal fun writeFacetIntoAppXml(relativePath: String, isWeb: Boolean, contextRoot: String?) {
    this.myAppenders.add(ApplicationXmlAppender { root ->
      for (module in root.getModules()) {
        val uri: String? = if (isWeb) module.web.webUri.getValue() else module.ejb.getValue()
        if (uri != null && uri == relativePath) {
          return@ApplicationXmlAppender
        }
      }
      val m = root.addModule()
      if (isWeb) m.web.webUri.setValue(relativePath) else m.ejb.setValue(relativePath)
      if (contextRoot != null) {
        m.web.contextRoot.value = contextRoot
      }
    })
  }

  // Queues an edit that adds a java module entry, skipped when an equal java path is already
  // listed.
  private fun writeJavaModuleIntoAppXml(relativePath: String) {
    this.myAppenders.add(ApplicationXmlAppender { root ->
      for (each in root.getModules()) {
        val javaModule = each.java.getStringValue()
        if (javaModule != null && javaModule == relativePath) {
          return@ApplicationXmlAppender
        }
      }
      val m = root.addModule()
      m.java.setStringValue(relativePath)
    })
  }

  // Works out where a dependency goes in the EAR and then calls the linker. A module config with
  // excluded set to "true" stops here, and the linker is never called.
  fun link(mavenProject: MavenProject, depArtifact: MavenArtifact, jarFileName: String, supportsCustomName: Boolean, linker: Linker) {
    val moduleConfigElement = findModuleConfig(mavenProject, depArtifact)
    val excluded = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "excluded")

    if ("true" == excluded) return

    // bundleDir is normalized to forward slashes with one leading and one trailing slash removed.
    // For example, "\lib\" becomes "lib", and "" becomes null.
    var dir = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleDir")
    if ("" == dir) {
      dir = null
    }
    else if (dir != null) {
      dir = dir.replace('\\', '/')
      dir = dir.removePrefix("/")
      dir = dir.removeSuffix("/")
    }

    // bundleFileName, when set, overrides the computed jar name; every caller in this class passes
    // supportsCustomName = true.
    val jarName = if (supportsCustomName)
      MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleFileName", jarFileName)
    else
      jarFileName

    // Plain jar and ejb-client dependencies without a bundleDir fall back to defaultLibBundleDir,
    // then to defaultJavaBundleDir.
    if ("jar" == depArtifact.type || "ejb-client" == depArtifact.type) {
      if (dir == null) dir = findConfigValue(mavenProject, "defaultLibBundleDir")
      if (dir == null) dir = findConfigValue(mavenProject, "defaultJavaBundleDir")
    }
    linker.link(dir, jarName, moduleConfigElement)
  }

  // Looks in the modules configuration for an element named after the dependency type. It tries
  // the lower-case form first, then the capitalized one. For example, type "war" tries
  // "webModule", then "WebModule".
  private fun findModuleConfig(project: MavenProject, depArtifact: MavenArtifact): Element? {
    val modulePrefix = getModulePrefix(depArtifact) + "Module"
    val config = findConfigElementForArtifact(depArtifact, project, "modules", modulePrefix)
    if (config != null) return config

    return findConfigElementForArtifact(depArtifact, project, "modules", StringUtil.capitalize(modulePrefix))
  }

  // Callback given the resolved bundle directory (may be null), the final file name, and the
  // matching module config element (may be null).
  abstract class Linker {
    abstract fun link(dir: String?, artifactName: String, configElement: Element?)
  }

  // For a "client" classifier, a dedicated EJB client artifact is tried first. Otherwise, the
  // first exploded EJB or exploded WAR artifact whose name starts with "<module>:" is used, in
  // that order. Non-client dependencies skip names ending in "-client" or "-client exploded".
  private fun findArtifactDependency(artifactModel: JavaeeImporterArtifacts,
                                     depModuleName: String,
                                     depArtifact: MavenArtifact): JavaeeImporterArtifact? {
    if ("client" == depArtifact.classifier) {
      val artifactDep = findEjbClientArtifactDependency(artifactModel, depModuleName)
      if (artifactDep != null) {
        return artifactDep
      }
    }

    val explodedEjbArtifactType = JavaeeArtifactUtil.getInstance().explodedEjbArtifactType
    val artifactsByType = artifactModel.getArtifactsByType(explodedEjbArtifactType)
    val explodedWarArtifactType = WebArtifactUtil.getInstance().explodedWarArtifactType
    val explodedArtifacts: Iterable<JavaeeImporterArtifact> = ContainerUtil.concat(artifactsByType, artifactModel.getArtifactsByType(explodedWarArtifactType))
    for (artifact in explodedArtifacts) {
      val name = artifact.name
      if (name.startsWith("$depModuleName:")) {
        if ("client" == depArtifact.classifier
            || (!name.endsWith("-client") && !name.endsWith("-client exploded"))) {
          return artifact
        }
      }
    }
    return null
  }

  // A "war" dependency maps to the "web" prefix used in module config names; every other type is
  // used as it stands.
  private fun getModulePrefix(depArtifact: MavenArtifact): String {
    var result: String? = depArtifact.type
    if ("war" == result) {
      result = "web"
    }
    return convertIntoCamelCase(result!!)
  }

  // Turns a dashed type into camel case: "ejb-client" becomes "EjbClient", then "ejbClient".
  private fun convertIntoCamelCase(type: String): String {
    val names = StringUtil.split(type, "-")
    val result = StringBuilder()
    for (each in names) {
      result.append(StringUtil.capitalize(each))
    }
    return StringUtil.decapitalize(result.toString())
  }

  // An edit applied to the parsed application.xml root while the post task builds the new content.
  internal fun interface ApplicationXmlAppender {
    fun append(root: JavaeeApplication)
  }

  // Snapshot taken inside the read action, so the task's later decisions rest on values captured
  // at one moment.
  private data class ApplicationDescriptorInfo(
    val applicationDescriptorExists: Boolean,
    val text: String?,
    val applicationDescriptorUrl: String?,
    val applicationDescriptorVirtualFile: VirtualFile?,
    val isTakenFromSource: Boolean
  )

}
