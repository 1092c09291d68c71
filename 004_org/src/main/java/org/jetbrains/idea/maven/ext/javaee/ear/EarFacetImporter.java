/*
 * Imports the Maven EAR plugin setup of a project into an IDE Java EE application facet and its
 * ear artifacts. reimportJavaeeFacet first points the facet at its application.xml and, if
 * configured, jboss-app.xml, then runs the base reimport. The dependency hooks send each
 * dependency through link(), which applies the per-module excluded, bundleDir and bundleFileName
 * settings. Facet and library hooks also queue ApplicationXmlAppender callbacks in myAppenders.
 * After the base reimport, those callbacks are copied into a GenerateApplicationXmlPostTask, which
 * rebuilds application.xml from a fresh template, and the shared list is cleared. postProcess
 * later inlines war artifacts into the ear when skinnyWars is enabled.
 */
package org.jetbrains.idea.maven.ext.javaee.ear;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.application.facet.JavaeeApplicationFacet;
import com.intellij.javaee.application.facet.JavaeeApplicationFacetConfiguration;
import com.intellij.javaee.application.facet.JavaeeApplicationFacetEx;
import com.intellij.javaee.application.facet.JavaeeApplicationFacetType;
import com.intellij.javaee.application.model.xml.application.JavaeeApplication;
import com.intellij.javaee.application.model.xml.application.JavaeeModule;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.ejb.facet.EjbFacet;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.javaee.facet.JavaeeFacetEx;
import com.intellij.javaee.facet.JavaeeFacetType;
import com.intellij.javaee.ui.packaging.WebApplicationArtifactType;
import com.intellij.javaee.web.artifact.WebArtifactUtil;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javaee.web.facet.WebFacetType;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.externalSystem.project.PackagingModel;
import com.intellij.openapi.externalSystem.project.PackagingModifiableModel;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.artifacts.ModifiableArtifactModel;
import com.intellij.packaging.elements.ArtifactRootElement;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementFactory;
import com.intellij.packaging.impl.artifacts.ArtifactUtil;
import com.intellij.packaging.impl.artifacts.PackagingElementPath;
import com.intellij.packaging.impl.artifacts.PackagingElementProcessor;
import com.intellij.packaging.impl.elements.ArchivePackagingElement;
import com.intellij.packaging.impl.elements.ArtifactElementType;
import com.intellij.packaging.impl.elements.ArtifactPackagingElement;
import com.intellij.packaging.impl.elements.FileCopyPackagingElement;
import com.intellij.packaging.impl.elements.LibraryPackagingElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.descriptors.ConfigFileFactory;
import com.intellij.util.descriptors.ConfigFileMetaData;
import com.intellij.util.descriptors.ConfigFileVersion;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.ext.javaee.JavaeeArtifactProperties;
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetImporterBase;
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetLibraryWrapper;
import org.jetbrains.idea.maven.ext.javaee.JavaeePostTask;
import org.jetbrains.idea.maven.ext.javaee.LibraryHelper;
import org.jetbrains.idea.maven.ext.javaee.ModuleFacetHelper;
import org.jetbrains.idea.maven.ext.javaee.OutputFileNameMappingResolver;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenPlugin;
import org.jetbrains.idea.maven.project.MavenEmbeddersManager;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.utils.ManifestBuilder;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;
import org.jetbrains.idea.maven.utils.MavenLog;
import org.jetbrains.idea.maven.utils.MavenUtil;

/**
 * Binds the generic base importer to the Java EE application facet, its configuration and its
 * facet type.
 */
class EarFacetImporter extends JavaeeFacetImporterBase<JavaeeApplicationFacet, JavaeeApplicationFacetConfiguration, JavaeeApplicationFacetType> {
  private static final Logger LOG = Logger.getInstance(EarFacetImporter.class);
  /**
   * Name of the parent element under which findModuleConfig looks for per-dependency module
   * entries such as webModule or ejbModule.
   */
  private static final String MODULES_ELEMENT = "modules";
  /**
   * Pending application.xml edits for the reimport in progress. Facet and library hooks add to it,
   * and reimportJavaeeFacet copies and clears it, so its contents belong to exactly one reimport.
   */
  private final List<ApplicationXmlAppender> myAppenders = new ArrayList<>();
  /**
   * If the plugin execution with this id has its phase set to the value below, generation of
   * application.xml is turned off.
   */
  private final String GENERATE_EXECUTION_ID = "default-generate-application-xml";
  private final String GENERATE_EXECUTION_PHASE_NONE = "none";

  /**
   * Used when the plugin is 3.0.0 or newer, or its version is unknown, and no
   * outputFileNameMapping is configured. It combines groupId, artifactId, version, an optional
   * dash-prefixed classifier and the extension.
   */
  private static final String DEFAULT_OUTPUT_MAPPING = "@{groupId}@-@{artifactId}@-@{version}@@{dashClassifier?}@.@{extension}@";

  /**
   * The group and artifact ids given here are what findPlugin later receives as myPluginGroupID
   * and myPluginArtifactID.
   */
  EarFacetImporter() {
    super("org.apache.maven.plugins", "maven-ear-plugin", "ear", JavaeeApplicationFacetType.getInstance(), "JavaEE");
  }

  /**
   * Adds the EAR source directory to the artifact root after the base preparation. An explicit
   * earSourceDirectory is added without checking the disk.
   */
  @Override
  protected void prepareRootElement(Project project,
                                    String moduleName,
                                    String facetName, MavenProject mavenProject, CompositePackagingElement<?> rootElement) {
    super.prepareRootElement(project, moduleName, facetName, mavenProject, rootElement);

    String sourceDirectory = findConfigValue(mavenProject, "earSourceDirectory");
    if (sourceDirectory == null) {
      // The src/main/application fallback is used only if it exists on disk, so projects without
      // it get no empty directory-copy element.
      String defaultPath = makePath(mavenProject, "src/main/application");
      if (new File(FileUtil.toSystemDependentName(defaultPath)).exists()) {
        sourceDirectory = defaultPath;
      }
    }
    if (sourceDirectory != null) {
      // Copies the directory's contents to the artifact root "/", so src/main/application/META-INF
      // ends up as META-INF in the ear.
      rootElement.addOrFindChild(PackagingElementFactory.getInstance().createDirectoryCopyWithParentDirectories(
        FileUtil.toSystemIndependentName(sourceDirectory), "/"));
    }
  }

  /**
   * A configured workDirectory wins. A relative value is resolved against the project directory
   * and canonicalized, so "target/ear" in /p gives /p/target/ear. Otherwise the build directory
   * plus the final name is used.
   */
  @Override
  protected String getExplodedPath(MavenProject p) {
    String workDirectory = findConfigValue(p, "workDirectory");
    if (!StringUtil.isEmptyOrSpaces(workDirectory)) {
      if (!FileUtil.isAbsolute(workDirectory)) {
        workDirectory = p.getDirectory() + "/" + workDirectory;
      }
      return FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(workDirectory));
    }
    return makePath(p, p.getBuildDirectory(), p.getFinalName());
  }

  /**
   * Same resolution as getExplodedPath but for outputDirectory. An empty or blank value falls back
   * to the base implementation.
   */
  @Override
  protected String getArchiveOutputPath(final MavenProject p) {
    String outputDirectory = findConfigValue(p, "outputDirectory");
    if (!StringUtil.isEmptyOrSpaces(outputDirectory)) {
      if (!FileUtil.isAbsolute(outputDirectory)) {
        outputDirectory = p.getDirectory() + "/" + outputDirectory;
      }
      return FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(outputDirectory));
    }
    return super.getArchiveOutputPath(p);
  }

  /**
   * A non-blank earName replaces the target name; otherwise the base name is kept.
   */
  @Override
  protected String getTargetName(MavenProject p) {
    String earName = findConfigValue(p, "earName");
    if (!StringUtil.isEmptyOrSpaces(earName)) {
      return earName;
    }
    return super.getTargetName(p);
  }

  /**
   * Library jars and module jars share generateJarName, so both follow the same plugin naming
   * rules.
   */
  @Override
  protected @NotNull String getJarFileNameForLibrary(MavenProject mavenProject,
                                                     MavenArtifact mavenArtifact,
                                                     boolean withConflict) {
    return generateJarName(mavenProject, mavenArtifact, withConflict);
  }

  /**
   * The dependency project is not consulted; only the dependency artifact feeds the name.
   */
  @Override
  protected @NotNull String getJarFileNameForModule(MavenProject mavenProject,
                                                    MavenArtifact depArtifact,
                                                    MavenProject depProject,
                                                    boolean withConflict) {
    return generateJarName(mavenProject, depArtifact, withConflict);
  }

  /**
   * Picks the naming scheme from the EAR plugin version: the legacy fileNameMapping below 3.0.0,
   * otherwise outputFileNameMapping with DEFAULT_OUTPUT_MAPPING as fallback.
   */
  private @NotNull String generateJarName(MavenProject mavenProject, MavenArtifact mavenArtifact, boolean withConflict) {
    MavenPlugin plugin = mavenProject.findPlugin(myPluginGroupID, myPluginArtifactID);
    String version = plugin == null ? null : plugin.getVersion();
    // compare("3.0.0", version) > 0 means the declared version is older. For example, "2.10.1"
    // takes the legacy path and "3.2.0" does not. A missing plugin or version also skips it.
    if (version != null && VersionComparatorUtil.compare("3.0.0", version) > 0) {
      String fileNameMapping = findConfigValue(mavenProject, "fileNameMapping");
      String jarName = OutputFileNameMappingResolver.resolveLegacyFileNameMapping(StringUtil.notNullize(fileNameMapping), mavenArtifact, withConflict);
      return jarName;
    }

    String outputFileNameMapping = findConfigValue(mavenProject, "outputFileNameMapping");
    // When names conflict, a custom mapping without a group id gets one prefixed. For example,
    // "@{artifactId}@.@{extension}@" becomes "@{groupId}@-@{artifactId}@.@{extension}@". The
    // default mapping already has the group id and is left alone.
    if (withConflict && outputFileNameMapping != null && !outputFileNameMapping.contains("@{groupId}@")) {
      outputFileNameMapping = "@{groupId}@-" + outputFileNameMapping;
    }
    String jarName = OutputFileNameMappingResolver.resolveOutputFileNameMapping(StringUtil.notNullize(outputFileNameMapping, DEFAULT_OUTPUT_MAPPING), mavenArtifact);
    return jarName;
  }

  @Override
  protected void reimportJavaeeFacet(final @NotNull Project project,
                                     final @NotNull String moduleName,
                                     final String @NotNull [] sourceRoots,
                                     final @NotNull LibraryHelper libraryHelper,
                                     final @NotNull ModuleFacetHelper moduleFacetHelper,
                                     final @NotNull PackagingModel packagingModel,
                                     final @NotNull JavaeeFacetEx facet,
                                     final @NotNull String facetName,
                                     final @NotNull MavenProjectsTree mavenTree,
                                     final @NotNull MavenProject mavenProject,
                                     final @NotNull Map<MavenProject, String> mavenProjectToModuleName,
                                     final @NotNull List<MavenProjectsProcessorTask> postTasks) {
    // Descriptor path order: an explicit applicationXml, else generatedDescriptorLocation, else
    // the build directory, each joined with "application.xml" in the last two cases.
    String descriptorPath = findConfigValue(mavenProject, "applicationXml");
    if (descriptorPath == null) {
      String descriptorDir = findConfigValue(mavenProject, "generatedDescriptorLocation");
      if (descriptorDir == null) {
        descriptorDir = mavenProject.getBuildDirectory();
      }
      descriptorPath = makePath(mavenProject, descriptorDir, "application.xml");
    }
    // Relative paths are made absolute against the project directory before being turned into a
    // URL.
    if (!new File(descriptorPath).isAbsolute()) {
      descriptorPath = mavenProject.getDirectory() + "/" + descriptorPath;
    }
    setDescriptorUrl(facet, DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA, VfsUtilCore.pathToUrl(descriptorPath));

    // Any jboss configuration block makes the facet point at build/jboss-app.xml, but only when
    // the JBoss descriptor metadata is available.
    if (getConfig(mavenProject, "jboss") != null) {
      ConfigFileMetaData metaData = EarUtils.findJBossAppDescriptorMetaData();
      if (metaData != null) {
        setDescriptorUrl(facet, metaData, VfsUtilCore.pathToUrl(makePath(mavenProject, mavenProject.getBuildDirectory(), "jboss-app.xml")));
      }
    }
    // The finally block clears myAppenders even if the base reimport throws, so callbacks from a
    // failed import never leak into the next one.
    try {
      super.reimportJavaeeFacet(project, moduleName, sourceRoots, libraryHelper, moduleFacetHelper, packagingModel,
                                facet, facetName, mavenTree, mavenProject, mavenProjectToModuleName, postTasks);

      if (shouldGenerateAppXml(mavenProject)) {
        // The array copy is required because the list is cleared right after. The post task runs
        // later and must keep its own callbacks.
        ApplicationXmlAppender[] appenders = myAppenders.toArray(new ApplicationXmlAppender[0]);
        postTasks.add(new GenerateApplicationXmlPostTask(mavenProject, (JavaeeApplicationFacetEx)facet, sourceRoots, appenders));
      }
    }
    finally {
      myAppenders.clear();
    }
  }

  /**
   * Generation is on by default. It is off only when the default-generate-application-xml
   * execution has phase "none" or generateApplicationXml parses as false.
   */
  private boolean shouldGenerateAppXml(@NotNull MavenProject mavenProject) {
    MavenPlugin plugin = mavenProject.findPlugin(myPluginGroupID, myPluginArtifactID);
    if (plugin == null) {
      // With no plugin declared there is nothing to opt out with, so the descriptor is generated.
      return true;
    }
    // Only the first execution with the matching id is checked; if none exists the result is
    // false.
    boolean skipGenerationUsingPhaseExecutionConfig =
      plugin.getExecutions().stream().filter(e -> GENERATE_EXECUTION_ID.equals(e.getExecutionId())).findFirst()
            .map((e) -> GENERATE_EXECUTION_PHASE_NONE.equals(e.getPhase())).orElseGet(()->false);
    if (skipGenerationUsingPhaseExecutionConfig) {
      return false;
    }

    String generateApplicationXml = findConfigValue(mavenProject, "generateApplicationXml");
    if (generateApplicationXml == null) {
      return true;
    }
    else {
      // parseBoolean treats anything other than a case-insensitive "true" as false, so a value
      // like "yes" disables generation.
      return Boolean.parseBoolean(generateApplicationXml);
    }
  }

  @Override
  public void postProcess(Module module,
                          MavenProject mavenProject,
                          MavenProjectChanges changes,
                          IdeModifiableModelsProvider modelsProvider) {
    // Skinny-war handling runs after the base post-processing, on the packaging model obtained
    // from the models provider.
    super.postProcess(module, mavenProject, changes, modelsProvider);
    Project project = module.getProject();
    String moduleName = module.getName();
    PackagingModifiableModel packagingModel = (PackagingModifiableModel)modelsProvider.getModifiableModel(PackagingModifiableModel.class);

    processSkinnyWars(packagingModel, project, moduleName, mavenProject);
  }

  /**
   * In skinny-war mode, every web artifact referenced inside the ear artifact is replaced by a
   * copy of its content. Then WEB-INF/lib entries already on the ear manifest classpath are
   * dropped, and the war manifest is redirected to SKINNY_MANIFEST.MF.
   */
  protected void processSkinnyWars(PackagingModel packagingModel,
                                   Project project,
                                   String moduleName,
                                   MavenProject mavenProject) {
    // Missing config falls back to "false", so the feature must be turned on explicitly.
    boolean skinnyWars = Boolean.parseBoolean(findConfigValue(mavenProject, "skinnyWars", "false"));
    if (! skinnyWars) {
      return;
    }

    ModifiableArtifactModel artifactModel = packagingModel.getModifiableArtifactModel();
    // War references are collected first and changed only after the traversal, so the tree being
    // walked is not modified mid-walk.
    List<Pair<CompositePackagingElement<?>, ArtifactPackagingElement>> warElements = new ArrayList<>();
    ModifiableArtifact earArtifact = findArtifact(artifactModel, moduleName, true);
    // Keeps only the file name of each classpath entry. For example, "lib/commons-io.jar" becomes
    // "commons-io.jar", and an entry without "/" stays whole.
    List<String> earClasspathFiles = ContainerUtil.map(StringUtil.split(ManifestBuilder.getClasspath(mavenProject), " "), value -> {
      int idx = value.lastIndexOf("/");
      return value.substring(idx == -1 ? 0 : idx + 1);
    });
    // With an empty ear classpath nothing would be stripped, and the war references are left
    // untouched.
    if (ContainerUtil.isEmpty(earClasspathFiles)) {
      return;
    }

    ArtifactUtil.processPackagingElements(earArtifact, ArtifactElementType.ARTIFACT_ELEMENT_TYPE, new PackagingElementProcessor<ArtifactPackagingElement>() {
      @Override
      public boolean process(@NotNull ArtifactPackagingElement element, @NotNull PackagingElementPath path) {
        Artifact elementArtifact = element.findArtifact(packagingModel.getPackagingElementResolvingContext());
        if (elementArtifact != null && elementArtifact.getArtifactType() instanceof WebApplicationArtifactType) {
          CompositePackagingElement<?> parent = path.getLastParent();
          // A war reference without a parent cannot be replaced in place, so it is skipped.
          if (parent == null) return true;
          warElements.add(Pair.pair(parent, element));
        }

        return true;
      }
    }, packagingModel.getPackagingElementResolvingContext(), true);

    for (Pair<CompositePackagingElement<?>, ArtifactPackagingElement> pair : warElements) {
      CompositePackagingElement<?> parent = pair.first;
      ArtifactPackagingElement artifactPackagingElement = pair.second;
      Artifact warArtifact = artifactPackagingElement.findArtifact(packagingModel.getPackagingElementResolvingContext());
      if (warArtifact == null) continue;
      // The reference is removed before the war content is copied into the same parent, taking its
      // place.
      parent.removeChild(artifactPackagingElement);
      CompositePackagingElement<?> rootElement = warArtifact.getRootElement();
      // For an artifact root, only its children are copied so no extra root level is nested. Any
      // other root, such as an archive, is copied as a single child.
      if (rootElement instanceof ArtifactRootElement) {
        for (PackagingElement<?> child : rootElement.getChildren()) {
          parent.addOrFindChild(ArtifactUtil.copyWithChildren(child, project));
        }
      } else {
        parent.addOrFindChild(ArtifactUtil.copyWithChildren(rootElement, project));
      }

      // Lookups search only parent's direct children, so WEB-INF and lib are found only when the
      // war content landed directly in parent.
      CompositePackagingElement<?> webInfElement = parent.findCompositeChild("WEB-INF");
      if (webInfElement == null) continue;
      CompositePackagingElement<?> libElement = webInfElement.findCompositeChild("lib");
      if (libElement == null) continue;

      // Removals are gathered and applied after the loop, so lib's children are not changed while
      // they are being iterated.
      List<PackagingElement<?>> toRemove = new SmartList<>();
      for (PackagingElement<?> warLibrary : libElement.getChildren()) {
        List<String> warLibraryFiles = new SmartList<>();
        // A library counts through the file names of all its class roots; an unresolvable library
        // is kept.
        if (warLibrary instanceof LibraryPackagingElement libraryPackagingElement) {
          Library library = libraryPackagingElement.findLibrary(packagingModel.getPackagingElementResolvingContext());
          if (library == null) continue;
          String[] files = library.getUrls(OrderRootType.CLASSES);
          warLibraryFiles.addAll(ContainerUtil.map(files, value -> new File(PathUtil.getLocalPath(value)).getName()));
        } else if (warLibrary instanceof ArchivePackagingElement) {
          warLibraryFiles.add(((ArchivePackagingElement) warLibrary).getName());
        } else {
          continue;
        }

        // An empty file list is skipped explicitly because containsAll on an empty list is true
        // and would remove the entry.
        if (warLibraryFiles.isEmpty()) continue;
        // Removed only if every file is on the ear classpath. For example, a library with a.jar
        // and b.jar is kept when the ear lists only a.jar.
        if (! earClasspathFiles.containsAll(warLibraryFiles)) continue;
        toRemove.add(warLibrary);
      }
      libElement.removeChildren(toRemove);

      CompositePackagingElement<?> metaInfElement = parent.findCompositeChild("META-INF");
      if (metaInfElement == null) continue;
      // Looks for the copied MANIFEST.MF in META-INF by file name.
      FileCopyPackagingElement manifestFileElement = (FileCopyPackagingElement)ContainerUtil.find(metaInfElement.getChildren(), value ->
        value instanceof FileCopyPackagingElement && "MANIFEST.MF".equals(((FileCopyPackagingElement)value).getName()));
      if (manifestFileElement != null) {
        // The war module name is the artifact name up to ":". For example, "web:war exploded"
        // gives "web", so the path becomes build/temp/web/META-INF/SKINNY_MANIFEST.MF, still
        // output as MANIFEST.MF.
        String warModuleName = StringUtil.substringBefore(warArtifact.getName(), ":");
        String newManifestPath = mavenProject.getBuildDirectory() + "/temp/" + warModuleName + "/" + "META-INF/SKINNY_MANIFEST.MF";
        String filePath = FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(newManifestPath));
        manifestFileElement.setFilePath(filePath);
        manifestFileElement.setRenamedOutputFileName("MANIFEST.MF");
      }
    }
  }

  /**
   * Matches the configured "version" exactly against the metadata's version names. A missing or
   * unknown value yields the default version.
   */
  private ConfigFileVersion getDescriptorVersion(MavenProject mavenProject, ConfigFileMetaData metaData) {
    String version = findConfigValue(mavenProject, "version");
    for (ConfigFileVersion fileVersion : metaData.getVersions()) {
      if (fileVersion.getName().equals(version)) return fileVersion;
    }

    return metaData.getDefaultVersion();
  }

  /**
   * Exploded layouts use the exploded ear type and archives use the ear archive type.
   */
  @Override
  protected ArtifactType getArtifactType(boolean exploded) {
    return exploded ? JavaeeArtifactUtil.getInstance().getExplodedEarArtifactType()
                    : JavaeeArtifactUtil.getInstance().getEarArtifactType();
  }

  /**
   * Links a dependency module that carries a web or EJB facet into the ear. It returns false when
   * the module has neither.
   */
  @Override
  protected boolean addFacetDependency(Project project,
                                       ModifiableArtifactModel artifactModel,
                                       final MavenProject mavenProject,
                                       final ModifiableArtifact artifact,
                                       final @NotNull String depModuleName,
                                       final ModuleFacetHelper moduleFacetHelper,
                                       final MavenArtifact depArtifact,
                                       final @NotNull String jarFileName) {
    // Dependencies of type pom are reported as handled without adding anything.
    if ("pom".equals(depArtifact.getType())) return true;

    List<JavaeeFacetType<?, ?>> availableFacetTypesList = new ArrayList<>();
    availableFacetTypesList.add(WebFacetType.getInstance());
    // The EJB facet type is looked up among registered facet types; if it is not registered, only
    // web facets are considered.
    FacetType<?, ?> optionalEjb = FacetType.EP_NAME.findFirstSafe(next -> next.getId() == EjbFacet.ID);
    if (optionalEjb instanceof JavaeeFacetType<?, ?>) availableFacetTypesList.add((JavaeeFacetType<?, ?>)optionalEjb);
    JavaeeFacetType<?, ?>[] availableFacetTypes = availableFacetTypesList.toArray(new JavaeeFacetType[0]);
    FacetType<? extends JavaeeFacet, ? extends FacetConfiguration> depFacetType = null;

    // Web is listed first, so a module with both a web and an EJB facet is treated as web.
    for (JavaeeFacetType each : availableFacetTypes) {
      boolean facetInModuleExists = moduleFacetHelper.facetInModuleExists(depModuleName, each);
      if (facetInModuleExists) {
        depFacetType = each;
        break;
      }
    }

    // A missing artifact still lets the application.xml entry be queued; only the packaging
    // element is skipped.
    final Artifact artifactDep = findArtifactDependency(artifactModel, depModuleName, depArtifact);
     if (depFacetType == null) return false;

    final FacetTypeId<? extends JavaeeFacet> depFacetTypeId = depFacetType.getId();

    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(String dir, final @NotNull String jarFileName, Element configElement) {
        // For example, dir "apps" and "shop.war" give "apps/shop.war", while a null or empty dir
        // gives just the jar name.
        String relativePath = StringUtil.isEmpty(dir) ? jarFileName : dir + "/" + jarFileName;
        if (artifactDep != null) {
          PackagingElementFactory factory = PackagingElementFactory.getInstance();
          CompositePackagingElement<?> parent;
          // Unpacking places the dependency artifact in a directory with the archive's name;
          // otherwise it goes into an archive at that path.
          if (shouldUnpackNestedArchive(configElement, mavenProject, artifact, depArtifact)) {
            parent = factory.getOrCreateDirectory(artifact.getRootElement(), relativePath);
          }
          else {
            parent = factory.getOrCreateArchive(artifact.getRootElement(), relativePath);
          }
          PackagingElement<?> artifactElement = factory.createArtifactElement(artifactDep.getName(), project);
          parent.addOrFindChild(artifactElement);
        }
        boolean isWeb = depFacetTypeId.equals(WebFacet.ID);
        // A context root is read only for web modules, with "/" passed as the default to the
        // config lookup.
        String contextRoot = isWeb ? MavenJDOMUtil.findChildValueByPath(configElement, "contextRoot", "/") : null;
        // Only queues a callback; application.xml is edited later by the post task.
        writeFacetIntoAppXml(relativePath, isWeb, contextRoot);
      }
    });
    return true;
  }

  /**
   * Unpacking is chosen by the first matching source: the module's own unpack flag, then the
   * plugin's comma-separated unpackTypes list, then the ear artifact's unpackNestedArchives
   * property.
   */
  private boolean shouldUnpackNestedArchive(Element moduleConfigElement,
                                            MavenProject mavenProject,
                                            ModifiableArtifact artifact,
                                            MavenArtifact depArtifact) {
    if (Boolean.parseBoolean(MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "unpack"))) {
      return true;
    }

    String unpackTypes = findConfigValue(mavenProject, "unpackTypes");
    // For example, unpackTypes "war,ejb" unpacks a dependency of type war.
    if (unpackTypes != null && StringUtil.split(unpackTypes, ",").contains(depArtifact.getType())) {
      return true;
    }

    JavaeeArtifactProperties artifactProperties = getProperties(artifact);
    return artifactProperties != null && artifactProperties.getUnpackNestedArchives();
  }

  /**
   * Finds the IDE artifact built from the dependency module. EJB client dependencies prefer the
   * dedicated client artifact. Otherwise, exploded EJB artifacts and then exploded war artifacts
   * are scanned for a "module:" name prefix.
   */
  private static @Nullable Artifact findArtifactDependency(ModifiableArtifactModel artifactModel, String depModuleName, MavenArtifact depArtifact) {
    if ("client".equals(depArtifact.getClassifier())) {
      Artifact artifactDep = findEjbClientArtifactDependency(artifactModel, depModuleName);
      if (artifactDep != null) {
        return artifactDep;
      }
    }
    for (Artifact artifact : ContainerUtil.concat(artifactModel.getArtifactsByType(JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType()),
                                                  artifactModel.getArtifactsByType(WebArtifactUtil.getInstance().getExplodedWarArtifactType()))) {
      String artifactName = artifact.getName();
      if (artifactName.startsWith(depModuleName + ":")) {
        if ("client".equals(depArtifact.getClassifier())) {
          return artifact;
        }
        // Non-client dependencies skip artifacts whose name ends in "-client" or "-client
        // exploded", so a module's client artifact is not mistaken for its main one.
        if (!artifactName.endsWith("-client") && !artifactName.endsWith("-client exploded")) {
          return artifact;
        }
      }
    }
    // Null here means no packaging element is added, though an application.xml entry may still be
    // written.
    return null;
  }

  @Override
  protected void addModuleDependency(final Project project,
                                     final PackagingModel packagingModel,
                                     final MavenProject mavenProject,
                                     final ModifiableArtifact artifact,
                                     final @NotNull String depModuleName,
                                     final MavenArtifact depArtifact,
                                     final @NotNull String jarFileName) {

    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(String dir, final @NotNull String jarFileName, Element configElement) {
        // A null dir becomes "/", and "lib" becomes "lib/", so the base helper always gets a
        // parent path ending in a slash.
        String parentPath = StringUtil.notNullize(dir) + "/";
        doAddModuleDependency(project, packagingModel, mavenProject, artifact, depModuleName, depArtifact, jarFileName, parentPath);
      }
    });

  }

  /**
   * Adds a plain library under its bundle dir. It also queues a java module entry when the module
   * config has includeInApplicationXml exactly "true".
   */
  @Override
  protected void addLibraryDependency(PackagingModel packagingModel,
                                      Project project,
                                      MavenProject mavenProject,
                                      ModifiableArtifact artifact,
                                      JavaeeFacetLibraryWrapper library,
                                      String[] libraryUrls,
                                      MavenArtifact depArtifact,
                                      final @NotNull String jarFileName) {
    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(String dir, final @NotNull String jarFileName, Element configElement) {
        doAddLibraryDependency(packagingModel, mavenProject, artifact, library, libraryUrls, StringUtil.notNullize(dir), jarFileName);
        if ("true".equals(MavenJDOMUtil.findChildValueByPath(configElement, "includeInApplicationXml"))) {
          String relativePath = StringUtil.notNullize(dir);
          // The slash is added only when there is a dir. For example, "lib" with "a.jar" gives
          // "lib/a.jar", and no dir gives "a.jar".
          if (relativePath.length() != 0) {
            relativePath += "/";
          }
          relativePath += jarFileName;
          writeJavaModuleIntoAppXml(relativePath);
        }
      }
    });
  }

  /**
   * Queues an edit that adds a web or ejb module. It does nothing if a module with the same URI of
   * that kind is already present, so repeated imports add no duplicates.
   */
  private void writeFacetIntoAppXml(final String relativePath, final boolean isWeb, final @Nullable String contextRoot) {
    myAppenders.add(new ApplicationXmlAppender() {
      @Override
      public void append(@NotNull JavaeeApplication root) {
        for (JavaeeModule module : root.getModules()) {
          // Web modules are compared by their web-uri; every other kind is compared by its ejb
          // value.
          String uri = isWeb ? module.getWeb().getWebUri().getValue() : module.getEjb().getValue();
          if (uri != null && uri.equals(relativePath)) return;
        }
        JavaeeModule module = root.addModule();
        (isWeb ? module.getWeb().getWebUri() : module.getEjb()).setValue(relativePath);
        // The context root is set only for web modules, since it is null for all others.
        if (contextRoot != null) {
          module.getWeb().getContextRoot().setValue(contextRoot);
        }
      }
    });
  }

  /**
   * Queues an edit that adds a java module unless one with the same path already exists.
   */
  private void writeJavaModuleIntoAppXml(final String relativePath) {
    myAppenders.add(new ApplicationXmlAppender() {
      @Override
      public void append(@NotNull JavaeeApplication root) {
        for (JavaeeModule each : root.getModules()) {
          String javaModule = each.getJava().getStringValue();
          if (javaModule != null && javaModule.equals(relativePath)) return;
        }
        JavaeeModule m = root.addModule();
        m.getJava().setStringValue(relativePath);
      }
    });
  }

  /**
   * Applies the per-dependency module config before calling the linker. Excluded modules are
   * dropped, bundleDir is normalized, and an optional bundleFileName replaces the jar name.
   */
  void link(MavenProject mavenProject, MavenArtifact depArtifact, final @NotNull String jarFileName, boolean supportsCustomName, Linker linker) {
    Element moduleConfigElement = findModuleConfig(mavenProject, depArtifact);
    String excluded = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "excluded");
    if ("true".equals(excluded)) return;

    String dir = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleDir");
    // An empty bundleDir means the ear root, so it becomes null like an unset one.
    if ("".equals(dir)) {
      dir = null;
    }
    else if (dir != null) {
      // Normalizes separators and trims one leading and one trailing slash. For example, "\lib\"
      // becomes "lib".
      dir = dir.replace('\\', '/');
      dir = StringUtil.trimStart(dir, "/");
      dir = StringUtil.trimEnd(dir, "/");
    }
    String jarName = jarFileName;
    if (supportsCustomName) {
      // The computed jar name is passed as the default, so it stays unless bundleFileName is set.
      jarName = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleFileName", jarFileName);
    }

    // Only jar and ejb-client dependencies without their own bundleDir fall back to
    // defaultLibBundleDir, then defaultJavaBundleDir. These defaults are not normalized.
    if ("jar".equals(depArtifact.getType()) || "ejb-client".equals(depArtifact.getType())) {
      if (dir == null) dir = findConfigValue(mavenProject, "defaultLibBundleDir");
      if (dir == null) dir = findConfigValue(mavenProject, "defaultJavaBundleDir");
    }

    linker.link(dir, jarName, moduleConfigElement);
  }

  /**
   * Looks up the module entry by a type-based tag, first lower-case and then capitalized. For
   * example, ejb-client tries "ejbClientModule" and then "EjbClientModule".
   */
  private @Nullable Element findModuleConfig(MavenProject project, MavenArtifact depArtifact) {
    String modulePrefix = getModulePrefix(depArtifact) + "Module";
    Element config = findConfigElementForArtifact(depArtifact, project, MODULES_ELEMENT, modulePrefix);
    if (config != null) return config;
    return findConfigElementForArtifact(depArtifact, project, MODULES_ELEMENT, StringUtil.capitalize(modulePrefix));
  }

  private static String getModulePrefix(MavenArtifact depArtifact) {
    String result = depArtifact.getType();
    // war maps to "web", so war dependencies use webModule entries.
    if ("war".equals(result)) result = "web";
    return convertIntoCamelCase(result);
  }

  /**
   * Splits on "-", capitalizes and joins the parts, then lowers the first letter. For example,
   * "ejb-client" becomes "EjbClient" and then "ejbClient".
   */
  private static String convertIntoCamelCase(String type) {
    List<String> names = StringUtil.split(type, "-");
    String result = "";
    for (String each : names) {
      result += StringUtil.capitalize(each);
    }
    return StringUtil.decapitalize(result);
  }

  /**
   * Callback from link(). It receives the normalized bundle dir or null, the final jar name, and
   * the module config element.
   */
  abstract static class Linker {
    public abstract void link(@Nullable String dir, @NotNull String jarFileName, Element configElement);
  }

  /**
   * Deferred edit to the application.xml model. Each implementation checks for an existing entry
   * before adding.
   */
  private interface ApplicationXmlAppender {
    void append(final @NotNull JavaeeApplication root);
  }

  /**
   * Rebuilds application.xml after import. It takes a fresh template of the configured version,
   * applies the captured appenders, and writes the file only when the result differs.
   */
  private class GenerateApplicationXmlPostTask implements MavenProjectsProcessorTask, JavaeePostTask {
    private final MavenProject mavenProject;
    private final JavaeeApplicationFacetEx facet;
    private final String @NotNull [] mySourceRoots;
    private final ApplicationXmlAppender[] appenders;

    GenerateApplicationXmlPostTask(MavenProject mavenProject, JavaeeApplicationFacetEx facet, final String @NotNull [] sourceRoots, ApplicationXmlAppender[] appenders) {
      this.mavenProject = mavenProject;
      this.facet = facet;
      mySourceRoots = sourceRoots;
      this.appenders = appenders;
    }

    /**
     * The embedders manager is not used; this overload delegates to the two-argument perform.
     */
    public void perform(Project project, MavenEmbeddersManager embeddersManager, ProgressIndicator indicator) {
      perform(project, indicator);
    }

    @Override
    public void perform(@NotNull Project project, @NotNull ProgressIndicator progressIndicator) {
      ConfigFileMetaData metaData = DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA;
      // The descriptor version is resolved up front, outside the deferred block.
      ConfigFileVersion version = getDescriptorVersion(mavenProject, metaData);

      // The work is deferred until the project is initialized.
      MavenUtil.runWhenInitialized(project, () -> {
        File tmpDir = null;
        try {
          // Facet state and the current descriptor text are captured together inside one read
          // action.
          ApplicationDescriptorInfo info = ReadAction.compute(() -> {
            VirtualFile descriptorFile = facet.getApplicationDescriptorVirtualFile();
            boolean isTakenFromSource = isApplicationXmlTakenFromSource(descriptorFile);
            return new ApplicationDescriptorInfo(facet.applicationDescriptorExists(),
                                                 descriptorFile == null ? null : VfsUtilCore.loadText(descriptorFile),
                                                 facet.getApplicationDescriptorUrl(),
                                                 facet.getApplicationDescriptorVirtualFile(),
                                                 isTakenFromSource);
          });

          // Nothing is written when the facet has no descriptor.
          if (! info.applicationDescriptorExists()) {
            MavenLog.LOG.info("No application.xml config exists, will not generate report");
            return;
          }
          // A descriptor that is the user's own applicationXml file is never overwritten.
          if (info.applicationDescriptorVirtualFile != null && info.isTakenFromSource) {
            MavenLog.LOG.info("application descriptor " + info.applicationDescriptorVirtualFile + " is not generated, will not regenerate it");
            return;
          }

          // The template is created in a temporary directory, so the real descriptor is untouched
          // until the final comparison.
          tmpDir = FileUtil.createTempDirectory("app.xml", Integer.toHexString(project.getName().hashCode()), true);
          File tmpIOFile = new File(tmpDir, "application.xml");
          VirtualFile file = WriteCommandAction.writeCommandAction(project).compute(() ->
             ConfigFileFactory.getInstance().createFile(project, VfsUtil.toUri(tmpIOFile).toString(), version, true)
          );
          if (file == null) {
            MavenLog.LOG.warn("Cannot create temp application descriptor in " + tmpIOFile.toURI());
            return;
          }
          String newContent = getNewFileContent(project, file, metaData);
          // Writing is skipped when the generated text equals the current text, which avoids
          // needless file changes.
          if (! StringUtil.equals(newContent, info.text)) {
            WriteCommandAction.writeCommandAction(project)
              .compute(() -> writeNewApplicationXmlFile(project, facet.getApplicationDescriptorUrl(), version, newContent));
          }
        }
        catch (IOException ignored) {
        }
        finally {
          // The temporary directory is removed whether generation succeeded, returned early or
          // failed.
          if (tmpDir != null) {
            try {
              FileUtil.deleteRecursively(tmpDir.toPath());
            }
            catch (IOException ignored) {}
          }
        }
      });
    }

    /**
     * True only when applicationXml is configured and resolves to the same path as the facet's
     * descriptor file. The default generated location is therefore always eligible for
     * regeneration.
     */
    private boolean isApplicationXmlTakenFromSource(@Nullable VirtualFile file) {
      if (file == null) return false;
      String descriptorPath = findConfigValue(mavenProject, "applicationXml");
      if (descriptorPath == null) {
        return false;
      }
      if (!new File(descriptorPath).isAbsolute()) {
        descriptorPath = mavenProject.getDirectory() + "/" + descriptorPath;
      }
      File absoluteDescriptorFile = new File(descriptorPath);
      return FileUtil.pathsEqual(absoluteDescriptorFile.getAbsolutePath(), file.getPath());
    }

    /**
     * Creates the descriptor at the facet URL with the chosen version, then saves the new text
     * into it. It returns the content so it can serve as the write action's result.
     */
    private @Nullable String writeNewApplicationXmlFile(@NotNull Project project, String url, ConfigFileVersion version, String newContent) {
      VirtualFile applicationFile = ConfigFileFactory.getInstance().createFile(project, url, version, true);
      if (applicationFile == null) {
        MavenLog.LOG.warn("Cannot create application descriptor in " + facet.getApplicationDescriptorUrl());
        return null;
      }
      if (newContent != null) {
        try {
          VfsUtil.saveText(applicationFile, newContent);
        }
        catch (IOException e) {
          LOG.warn(e);
        }
      }
      else {
        MavenLog.LOG.warn("Generated application XML is null, will not override existing");
      }
      return newContent;
    }

    /**
     * Loads the template text with normalized line separators and parses it into an in-memory XML
     * file. It applies every appender in queue order, reformats, and converts to platform line
     * separators. It returns null when no application root is found.
     */
    private @Nullable String getNewFileContent(@NotNull Project project, VirtualFile file, ConfigFileMetaData metaData) throws IOException {
      String fileText = StringUtil.convertLineSeparators(VfsUtilCore.loadText(file));
      PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText(metaData.getFileName(), XmlFileType.INSTANCE, fileText);
      JavaeeApplication root = JamCommonUtil.getRootElement(psiFile, JavaeeApplication.class);
      if (root != null) {
        for (ApplicationXmlAppender appender : appenders) {
          appender.append(root);
        }
        CodeStyleManager.getInstance(project).reformat(psiFile);
        return StringUtil.convertLineSeparators(psiFile.getText(), System.lineSeparator());
      } else {
        return null;
      }
    }

    /**
     * Snapshot of the descriptor state, captured inside the read action and used after it.
     */
    private record ApplicationDescriptorInfo(boolean applicationDescriptorExists, @Nullable String text,
                                             @Nullable String applicationDescriptorUrl, @Nullable VirtualFile applicationDescriptorVirtualFile,
                                             boolean isTakenFromSource) { }
  }
}
