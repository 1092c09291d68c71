/*
 * Maps a Maven war-plugin configuration onto an IDE web facet and its war artifacts during Maven
 * reimport. reimportFacet snapshots the facet's web roots and rebuilds them from webXml,
 * webResources and warSourceDirectory. It then runs the base importer and deletes extracted
 * overlay directories whose roots disappeared. The dependency hooks name jars through
 * outputFileNameMapping, drop paths rejected by packagingIncludes/packagingExcludes, and treat
 * war-typed dependencies as overlays. A module overlay is nested as an artifact element. A library
 * overlay is unpacked by OverlayExtractingTask, as a post task, into an "overlays" directory with
 * a sibling ".info" file; that file records the war's timestamp and patterns, so extraction
 * repeats only when they change.
 */
package org.jetbrains.idea.maven.ext.javaee.web;

import com.intellij.framework.detection.DetectionExcludesConfiguration;
import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.appServers.facet.AppServerWebFacetSettingsService;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.facet.JavaeeFacetType;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.artifact.WebArtifactUtil;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javaee.web.facet.WebFacetConfiguration;
import com.intellij.javaee.web.facet.WebFacetType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactPointer;
import com.intellij.packaging.artifacts.ArtifactPointerManager;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementFactory;
import com.intellij.packaging.impl.artifacts.ArtifactUtil;
import com.intellij.packaging.impl.elements.ArtifactPackagingElement;
import com.intellij.packaging.impl.elements.ProductionModuleOutputPackagingElement;
import com.intellij.util.io.Decompressor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.maven.ext.MavenExtBundle;
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetImporter;
import org.jetbrains.idea.maven.ext.javaee.OutputFileNameMappingResolver;
import org.jetbrains.idea.maven.importing.MavenRootModelAdapter;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenConsole;
import org.jetbrains.idea.maven.project.MavenEmbeddersManager;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;
import org.jetbrains.idea.maven.utils.MavenLog;
import org.jetbrains.idea.maven.utils.MavenProcessCanceledException;
import org.jetbrains.idea.maven.utils.MavenProgressIndicator;
import org.jetbrains.idea.maven.utils.MavenUtil;
import org.jetbrains.jps.maven.compiler.MavenPatternFileFilter;

/**
 * Importer bound to maven-war-plugin and "war" packaging; the base JavaeeFacetImporter calls the
 * overridden hooks below during reimport.
 */
final class WebFacetImporter extends JavaeeFacetImporter<WebFacet, WebFacetConfiguration, WebFacetType> {
  @NonNls private static final String WAR_PACKAGING = "war";
  /**
   * The resolver fills these templates from the dependency, e.g. artifactId foo, version 1.0,
   * extension jar gives foo-1.0.jar; the classifier variant is used only when the dependency has a
   * nonblank classifier, giving foo-1.0-tests.jar for classifier tests.
   */
  private static final String DEFAULT_FILE_NAME_MAPPING = "@{artifactId}@-@{version}@.@{extension}@";
  private static final String DEFAULT_FILE_NAME_MAPPING_CLASSIFIER = "@{artifactId}@-@{version}@-@{classifier}@.@{extension}@";

  WebFacetImporter() {
    super("org.apache.maven.plugins", "maven-war-plugin", WAR_PACKAGING, (JavaeeFacetType)WebFacetType.getInstance());
  }

  @Override
  protected String getTargetName(MavenProject p) {
    // warName falls back to the base target name, and a classifier is appended with a hyphen, e.g.
    // warName "shop" and classifier "dev" give "shop-dev"; a missing or empty classifier leaves
    // the name unchanged.
    String warName = findConfigValue(p, "warName", super.getTargetName(p));
    String classifier = findConfigValue(p, "classifier");
    return StringUtil.isEmpty(classifier) ? warName : warName + '-' + classifier;
  }

  @Override
  protected String getExplodedPath(MavenProject p) {
    String result = findConfigValue(p, "webappDirectory");
    // An explicit webappDirectory wins; otherwise the exploded directory is the build directory
    // joined with the final name.
    return result == null ? makePath(p, p.getBuildDirectory(), p.getFinalName()) : makePath(p, result);
  }

  /**
   * Nothing to set here; web roots and the descriptor are handled in reimportFacet through
   * reimportWebRoots.
   */
  @Override
  protected void setupJavaeeFacet(WebFacet f, MavenProject p) {
  }

  @Override
  protected void reimportFacet(IdeModifiableModelsProvider modelsProvider,
                               Module module,
                               MavenRootModelAdapter rootModel,
                               WebFacet facet,
                               MavenProjectsTree mavenTree,
                               MavenProject mavenProject,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {
    // Snapshot taken before the roots are rebuilt, so comparing it with the later state reveals
    // which roots were dropped.
    Set<Path> oldRootState = getFacetWebRootsState(facet);

    // Roots are cleared and rebuilt before the base reimport; doing it after would let
    // removeAllWebRoots discard any root added during that pass, such as overlay roots from
    // addIfNecessary.
    reimportWebRoots(facet, mavenProject);
    super.reimportFacet(modelsProvider, module, rootModel, facet, mavenTree, mavenProject, changes, mavenProjectToModuleName, postTasks);

    AppServerWebFacetSettingsService appServerSettingsService = AppServerWebFacetSettingsService.getInstance();
    // The settings service is optional, so extra app-server settings are applied only when an
    // instance is registered.
    if (appServerSettingsService != null) {
      appServerSettingsService.setupAdditionalSettings(module, modelsProvider);
    }

    Set<Path> newRootState = getFacetWebRootsState(facet);
    // After removeAll, only roots that existed before but not now remain, e.g. old {webapp,
    // overlays/a} minus new {webapp} leaves {overlays/a}.
    oldRootState.removeAll(newRootState);
    removeOldOverlays(mavenProject, oldRootState);
  }

  /**
   * Deletes only dropped roots that lie inside the overlays directory, together with their sibling
   * ".info" file; dropped roots elsewhere, such as user web source folders, are never touched. The
   * non-strict ancestor check also matches the overlays directory itself.
   */
  private void removeOldOverlays(@NotNull MavenProject mavenProject, @NotNull Set<Path> oldRootState) {
    if (oldRootState.isEmpty()) return;

    File overlaysDir = new File(makePath(mavenProject, OverlayExtractingTask.OVERLAYS_DIR_NAME));
    oldRootState.forEach(path -> {
      File file = path.toFile();
      if (FileUtil.isAncestor(overlaysDir, file, false)) {
        FileUtil.delete(file);
        FileUtil.delete(new File(path + ".info"));
      }
    });
  }

  @NotNull
  private Set<Path> getFacetWebRootsState(@NotNull WebFacet facet) {
    // Roots whose directory does not resolve to a file are skipped, so they never take part in the
    // old/new comparison.
    return facet.getWebRoots().stream()
      .map(r -> r.getFile())
      .filter(Objects::nonNull)
      .map(f -> f.toNioPath())
      .collect(Collectors.toSet());
  }

  @Override
  protected void prepareRootElement(WebFacet facet,
                                    CompositePackagingElement<?> rootElement,
                                    MavenProject mavenProject) {
    // The predicate selects elements to remove, so every child is stripped except production
    // output elements of this facet's own module; dependencies are then re-added by the base
    // importer.
    ArtifactUtil.removeChildrenRecursively(rootElement, packagingElement ->
      !(packagingElement instanceof ProductionModuleOutputPackagingElement &&
      facet.getModule().getName().equals(((ProductionModuleOutputPackagingElement)packagingElement).getModuleName())));

    boolean addModule = rootElement.getChildren().isEmpty();
    PackagingElementFactory factory = PackagingElementFactory.getInstance();
    // When nothing survived, the module output is placed under the facet type's default directory
    // so the artifact still contains the compiled classes.
    if (addModule) {
      factory.getOrCreateDirectory(rootElement, ((WebFacetType)myFacetType).getDefaultUriForDirectory())
        .addOrFindChild(factory.createModuleOutput(facet.getModule()));
    } else if (rootElement.getChildren().size() > 1) {
      rootElement.moveChild(1, -1);
    }

    // The manifest is prepared before the facet resources element is added; addOrFindChild keeps
    // that element from being duplicated on repeated imports.
    prepareArtifactManifest(rootElement, mavenProject);

    rootElement.addOrFindChild(JavaeeArtifactUtil.getInstance().createFacetResourcesElement(facet));
  }

  @Override
  protected ArtifactType getArtifactType(boolean exploded) {
    // The exploded flag selects between the exploded-war and the archived-war artifact type.
    return exploded? WebArtifactUtil.getInstance().getExplodedWarArtifactType() : WebArtifactUtil.getInstance().getWarArtifactType();
  }

  private void reimportWebRoots(WebFacet facet, MavenProject mavenProject) {
    // Everything is cleared first so roots removed from the pom don't survive; addWebRoot then
    // skips duplicate URLs.
    facet.removeAllWebRoots();

    String webSourceDir = getWebRootPath(mavenProject);

    // A configured webXml path is used as given; otherwise the descriptor is expected under the
    // web source directory, by default src/main/webapp/WEB-INF/web.xml.
    String xmlFile = findConfigValue(mavenProject, "webXml");
    if (xmlFile != null) {
      xmlFile = makePath(mavenProject, xmlFile);
    }
    else {
      xmlFile = makePath(mavenProject, webSourceDir, "WEB-INF/web.xml");
    }
    setDescriptor(facet, DeploymentDescriptorsConstants.WEB_XML_META_DATA, xmlFile);

    // Each webResources/resource with a directory becomes a root at its targetPath (default "/");
    // entries without a directory are skipped. These roots are added before the web source
    // directory, so if both name the same directory the webResources targetPath wins through the
    // duplicate check.
    for (Element each : MavenJDOMUtil.findChildrenByPath(getConfig(mavenProject), "webResources", "resource")) {
      String dir = MavenJDOMUtil.findChildValueByPath(each, "directory");
      String targetPath = MavenJDOMUtil.findChildValueByPath(each, "targetPath", "/");
      if (dir != null) addWebRoot(facet, mavenProject, dir, targetPath);
    }

    addWebRoot(facet, mavenProject, webSourceDir);
  }

  private String getWebRootPath(MavenProject mavenProject) {
    // warSourceDirectory defaults to src/main/webapp; the same value serves as root, descriptor
    // base and descriptors directory.
    return findConfigValue(mavenProject, "warSourceDirectory", "src/main/webapp");
  }

  @NotNull
  @Override
  protected String getDescriptorsDirectoryPath(MavenProject mavenProject) {
    return getWebRootPath(mavenProject);
  }

  private void addWebRoot(WebFacet facet, MavenProject mavenProject, String rootDir) {
    addWebRoot(facet, mavenProject, rootDir, "/");
  }

  private void addWebRoot(WebFacet facet, MavenProject mavenProject, String rootDir, String targetPath) {
    // Duplicates are detected by directory URL, so the first call for a directory fixes its target
    // path; the NoFire variant adds without firing change events.
    String url = VfsUtilCore.pathToUrl(makePath(mavenProject, rootDir));
    if (!getExistingWebRootUrls(facet).contains(url)) {
      facet.addWebRootNoFire(url, targetPath);
    }
  }

  private static List<String> getExistingWebRootUrls(WebFacet facet) {
    List<String> result = new ArrayList<>();
    for (WebRoot each : facet.getWebRoots()) {
      result.add(each.getDirectoryUrl());
    }
    return result;
  }

  @Override
  protected void setSourceRoots(WebFacet f, String[] urls) {
    f.setWebSourceRoots(urls);
  }

  @Override
  protected List<MavenArtifact> getOrderedDependenciesToPackage(MavenProject mavenProject) {
    // Dependencies named in <overlays> move to the front in configuration order, and the rest
    // follow; two unlisted ones are compared by their index in deps. Example: overlays [B, A] and
    // deps [A, C, B] give [B, A, C], since B has index 0, A index 1 and C is unlisted.
    List<MavenArtifact> deps = super.getOrderedDependenciesToPackage(mavenProject);
    List<ArtifactConfig> confs = getArtifactConfigs(mavenProject, "overlays", "overlay");

    deps.sort((o1, o2) -> {
      ArtifactConfig c1 = findConfigElementForArtifact(o1, confs);
      ArtifactConfig c2 = findConfigElementForArtifact(o2, confs);
      int i1 = confs.indexOf(c1);
      int i2 = confs.indexOf(c2);

      if (i1 == -1 && i2 == -1) return deps.indexOf(o1) - deps.indexOf(o2);
      if (i1 == -1) return 1;
      if (i2 == -1) return -1;

      return i1 - i2;
    });
    return deps;
  }

  @NotNull
  @Override
  protected String getJarFileNameForModule(MavenProject mavenProject,
                                           MavenArtifact depArtifact,
                                           MavenProject depProject,
                                           boolean withConflict) {
    // Without a configured mapping, the default template is chosen by whether the dependency has a
    // classifier.
    String mapping = findConfigValue(mavenProject, "outputFileNameMapping");
    if (mapping == null) {
      if (StringUtil.isEmptyOrSpaces(depArtifact.getClassifier())) {
        mapping = DEFAULT_FILE_NAME_MAPPING;
      } else {
        mapping = DEFAULT_FILE_NAME_MAPPING_CLASSIFIER;
      }
    }
    // On a name conflict the group id is prefixed unless the template already uses it, e.g. the
    // default becomes "@{groupId}@-@{artifactId}@-@{version}@.@{extension}@".
    if (withConflict && !mapping.contains("@{groupId}@")) mapping = "@{groupId}@-" + mapping;
    return OutputFileNameMappingResolver.resolveOutputFileNameMapping(mapping, depArtifact);
  }

  @NotNull
  @Override
  protected String getJarFileNameForLibrary(MavenProject mavenProject, WebFacet facet, MavenArtifact mavenArtifact, boolean withConflict) {
    String mapping = findConfigValue(mavenProject, "outputFileNameMapping");
    // Library naming keeps the base behaviour unless outputFileNameMapping is set; the conflict
    // prefix rule matches getJarFileNameForModule.
    if (mapping == null) return super.getJarFileNameForLibrary(mavenProject, facet, mavenArtifact, withConflict);
    if (withConflict && !mapping.contains("@{groupId}@")) mapping = "@{groupId}@-" + mapping;
    return OutputFileNameMappingResolver.resolveOutputFileNameMapping(mapping, mavenArtifact);
  }

  @Override
  protected boolean addFacetDependency(final IdeModifiableModelsProvider modelsProvider,
                                       final MavenProject mavenProject,
                                       WebFacet facet,
                                       final ModifiableArtifact artifact,
                                       final Module depModule,
                                       MavenArtifact depArtifact,
                                       final @NotNull String jarFileName) {
    // Returning false hands non-war dependencies back to the base importer; a war-typed module
    // dependency is nested as a reference to that module's war artifact under the overlay
    // targetPath.
    if (!isOverlay(depArtifact)) return false;
    addOverlay(mavenProject, depArtifact, new AddOverlayTask() {
      @Override
      public void add(MavenProject mavenProject, MavenArtifact depArtifact, OverlaySettings settings) {
        Project project = depModule.getProject();
        ArtifactPointerManager pointerManager = ArtifactPointerManager.getInstance(project);
        // The artifact is referenced by name through a pointer built from this importer's
        // packaging and the dependency module.
        ArtifactPointer pointer = pointerManager.createPointer(MavenUtil.getArtifactName(myPackaging, depModule, true));
        PackagingElementFactory.getInstance()
          .getOrCreateDirectory(artifact.getRootElement(), settings.targetPath)
          .addOrFindChild((PackagingElement)new ArtifactPackagingElement(project, pointer));
      }
    });

    return true;
  }

  @Override
  protected void addModuleDependency(final IdeModifiableModelsProvider modelsProvider,
                                     final MavenProject mavenProject,
                                     final ModifiableArtifact artifact,
                                     final Module depModule,
                                     final MavenArtifact depArtifact, @NotNull String jarFileName) {
    // A "client" classifier dependency is packaged as an archive at the dependency packaging path
    // plus jar name, holding the module's EJB client artifact; nothing is added if no such
    // artifact exists or the path is excluded. Other classifiers take the base route.
    if ("client".equals(depArtifact.getClassifier())) {
      Artifact artifactDep = findEjbClientArtifactDependency(depModule, modelsProvider);
      if (artifactDep != null) {
        PackagingElementFactory factory = PackagingElementFactory.getInstance();
        String relativePath = getDependencyPackagingUrl(mavenProject) + "/" + jarFileName;
        if (isPackagingExcluded(mavenProject, relativePath)) return;
        CompositePackagingElement<?> parent = factory.getOrCreateArchive(artifact.getRootElement(), relativePath);
        parent.addOrFindChild(factory.createArtifactElement(artifactDep, depModule.getProject()));
      }
    }
    else {
      super.addModuleDependency(modelsProvider, mavenProject, artifact, depModule, depArtifact, jarFileName);
    }
  }

  @Override
  protected void doAddModuleDependency(IdeModifiableModelsProvider modelsProvider,
                                       MavenProject mavenProject,
                                       ModifiableArtifact artifact,
                                       Module depModule,
                                       MavenArtifact depArtifact,
                                       String jarFileName,
                                       String relativeOutputPath) {
    // Module jars rejected by packagingIncludes/packagingExcludes are left out of the artifact.
    if (!isPackagingExcluded(mavenProject, relativeOutputPath, jarFileName)) {
      super.doAddModuleDependency(modelsProvider, mavenProject, artifact, depModule, depArtifact, jarFileName, relativeOutputPath);
    }
  }

  @Override
  protected void doAddLibraryDependency(IdeModifiableModelsProvider modelsProvider,
                                        MavenProject mavenProject,
                                        ModifiableArtifact artifact,
                                        Library depLibrary,
                                        String relativeOutputPath,
                                        String jarFileName) {
    // Same packaging filter as doAddModuleDependency, applied to library jars.
    if (!isPackagingExcluded(mavenProject, relativeOutputPath, jarFileName)) {
      super.doAddLibraryDependency(modelsProvider, mavenProject, artifact, depLibrary, relativeOutputPath, jarFileName);
    }
  }

  /**
   * With no plugin configuration nothing is excluded. The path loses its leading slash and is
   * turned into system separators before matching, e.g. "/WEB-INF/lib/a.jar" becomes
   * "WEB-INF/lib/a.jar" on Unix.
   */
  private boolean isPackagingExcluded(MavenProject mavenProject, String relativePath) {
    Element configElement = getConfig(mavenProject);
    if (configElement != null) {
      String packagingIncludes = MavenJDOMUtil.findChildValueByPath(configElement, "packagingIncludes");
      String packagingExcludes = MavenJDOMUtil.findChildValueByPath(configElement, "packagingExcludes");
      String path = FileUtil.toSystemDependentName(StringUtil.trimStart(relativePath, "/"));
      return !new MavenPatternFileFilter(packagingIncludes, packagingExcludes).accept(path);
    }
    return false;
  }

  private boolean isPackagingExcluded(MavenProject mavenProject, String relativeOutputPath, String jarFileName) {
    // Joins directory and jar name, then normalises to '/', e.g. "WEB-INF/lib" and "a.jar" give
    // "WEB-INF/lib/a.jar", matching the form the two-argument overload expects.
    String relativePath = FileUtil.toSystemIndependentName(new File(relativeOutputPath, jarFileName).getPath());
    return isPackagingExcluded(mavenProject, relativePath);
  }

  @Override
  protected boolean reimportCustomDependencyPackaging(final MavenProject mavenProject,
                                                      final WebFacet facet,
                                                      MavenArtifact depArtifact,
                                                      final List<MavenProjectsProcessorTask> postTasks) {
    // War-typed library dependencies are not packaged as jars but extracted as overlays; returning
    // true tells the caller the dependency was handled.
    if (!isOverlay(depArtifact)) return false;
    addOverlay(mavenProject, depArtifact, new AddOverlayTask() {
      @Override
      public void add(MavenProject mavenProject, MavenArtifact depArtifact, OverlaySettings settings) {
        new OverlayExtractingTask().addIfNecessary(mavenProject, facet, depArtifact, settings, postTasks);
      }
    });

    return true;
  }

  private static boolean isOverlay(MavenArtifact depArtifact) {
    return "war".equals(depArtifact.getType());
  }

  @Override
  protected boolean isLinkViaManifest(MavenProject project) {
    // Manifest linking is used exactly when getManifestClasspathPrefix returns a prefix.
    return getManifestClasspathPrefix(project) != null;
  }

  @Override
  public String getManifestClasspathPrefix(MavenProject project) {
    String addClasspath = findConfigValue(project, "archive.manifest.addClasspath");
    // Only the literal value "true" enables the prefix; when enabled, a missing classpathPrefix
    // defaults to "/".
    if (!"true".equals(addClasspath)) return null;
    return findConfigValue(project, "archive.manifest.classpathPrefix", "/");
  }

  /**
   * Settings are collected and skip is honoured here, so both overlay tasks share the same rules.
   */
  private void addOverlay(MavenProject project, MavenArtifact artifact, AddOverlayTask task) {
    OverlaySettings settings = collectSettings(project, artifact);

    if (settings.isSkipped) return;
    task.add(project, artifact, settings);
  }

  private OverlaySettings collectSettings(MavenProject project, MavenArtifact artifact) {
    Element configElement = findConfigElementForArtifact(artifact, project, "overlays", "overlay");
    OverlaySettings result = new OverlaySettings();
    result.targetPath = MavenJDOMUtil.findChildValueByPath(configElement, "targetPath", "/");
    result.isSkipped = "true".equals(MavenJDOMUtil.findChildValueByPath(configElement, "skip", "false"));

    List<Pattern> defaultIncludes = collectGlobalPatterns(project, "dependentWarIncludes", "**/*");
    List<Pattern> defaultExcludes = collectGlobalPatterns(project, "dependentWarExcludes", "META-INF/**");

    result.includes = collectPatterns(configElement, "includes", defaultIncludes);
    result.excludes = collectPatterns(configElement, "excludes", defaultExcludes);
    return result;
  }

  private List<Pattern> collectGlobalPatterns(MavenProject project, String path, String defaultValue) {
    List<Pattern> result = new ArrayList<>();
    String value = findConfigValue(project, path, defaultValue);
    // Global settings are comma-separated lists; each part is converted by
    // MavenUtil.collectPattern into the result.
    for (String each : StringUtil.split(value, ",")) MavenUtil.collectPattern(each, result);
    return result;
  }

  private static List<Pattern> collectPatterns(Element configElement, String elementName, List<Pattern> defaultPatterns) {
    // A null configuration or a missing element yields the defaults. An element that is present
    // but has no children yields an empty list, not the defaults. Children use the singular name,
    // e.g. <includes> holds <include>.
    Element element = configElement == null ? null : configElement.getChild(elementName);
    if (element == null) return defaultPatterns;

    List<Pattern> result = new ArrayList<>();
    for (Element eachElement : element.getChildren(StringUtil.unpluralize(elementName))) {
      String value = eachElement.getValue();
      if (value != null) MavenUtil.collectPattern(value, result);
    }
    return result;
  }

  /**
   * Mutable holder filled by collectSettings and read by the overlay tasks and by the ".info"
   * content.
   */
  private static class OverlaySettings {
    String targetPath;
    boolean isSkipped;
    List<Pattern> includes;
    List<Pattern> excludes;
  }

  /**
   * Callback through which addOverlay runs either the module-reference or the extraction variant
   * after settings and skip are resolved.
   */
  private interface AddOverlayTask {
    void add(MavenProject project, MavenArtifact artifact, OverlaySettings settings);
  }

  /**
   * One instance per overlay; addIfNecessary fills the fields, and perform runs later only if the
   * task was queued. Equality uses the project's identity and the artifact, so collections that
   * compare tasks treat repeated requests for the same overlay as one.
   */
  private class OverlayExtractingTask implements MavenProjectsProcessorTask {
    private static final String OVERLAYS_DIR_NAME = "overlays";

    private MavenProject myMavenProject;
    private MavenArtifact myArtifact;
    private String myRelativePath;
    private OverlaySettings mySettings;
    private File myOutputDir;

    public void addIfNecessary(MavenProject mavenProject, WebFacet facet, MavenArtifact artifact,
                               OverlaySettings settings, List<MavenProjectsProcessorTask> postTasks) {
      // A missing war file yields no web root and no task.
      if (!artifact.getFile().exists()) return;

      myMavenProject = mavenProject;
      myArtifact = artifact;
      mySettings = settings;

      // The overlays directory is excluded from framework detection so the IDE's detection skips
      // extracted content.
      disableFacetsDetection(facet);
      // E.g. group com.acme, artifact shared and version 1.2 give overlays/com.acme.shared-1.2.
      String overlayName = myArtifact.getGroupId() + "." + myArtifact.getArtifactId() + "-" + myArtifact.getVersion();
      myRelativePath = OVERLAYS_DIR_NAME + "/" + overlayName;
      myOutputDir = new File(makePath(myMavenProject, myRelativePath));

      // The root is registered even when extraction is not queued, since a current extraction from
      // an earlier import is reused.
      addWebRoot(facet, myMavenProject, myRelativePath, mySettings.targetPath);
      // Extraction is queued only when the directory or ".info" file is missing or the recorded
      // content differs.
      if (shouldUpdateOverlay(myOutputDir, mySettings)) postTasks.add(this);
    }

    private void disableFacetsDetection(WebFacet facet) {
      Module module = facet.getModule();
      DetectionExcludesConfiguration excludesConfiguration = DetectionExcludesConfiguration.getInstance(module.getProject());
      excludesConfiguration.addExcludedUrl(VfsUtilCore.pathToUrl(makePath(myMavenProject, OVERLAYS_DIR_NAME)), null);
    }

    public void perform(Project project,
                        MavenEmbeddersManager embeddersManager,
                        MavenConsole console, MavenProgressIndicator process) throws MavenProcessCanceledException {
      process.setText(MavenExtBundle.message("progress.text.clearing.war.overlay.content.for", myArtifact));
      // The old content is deleted first so files no longer matched by changed patterns disappear.
      // The ".info" file is a sibling, not inside the directory, so it is rewritten separately.
      FileUtil.delete(myOutputDir);

      saveOverlaySettings(myOutputDir, mySettings);
      extractWarContent(project, myOutputDir.toPath(), mySettings, process);
      scheduleFileRefresh();
    }

    /**
     * Any read failure counts as stale, forcing re-extraction.
     */
    private boolean shouldUpdateOverlay(File overlayDir, OverlaySettings settings) {
      if (!overlayDir.exists()) return true;

      File infoFile = makeInfoFile(overlayDir);
      if (!infoFile.exists()) return true;

      try {
        String expectedContent = makeInfoFileContent(settings);
        String actualContent = FileUtil.loadFile(infoFile);
        return !expectedContent.equals(actualContent);
      }
      catch (IOException e) {
        return true;
      }
    }

    private void saveOverlaySettings(File overlayDir, OverlaySettings settings) {
      File file = makeInfoFile(overlayDir);
      String content = makeInfoFileContent(settings);

      try {
        FileUtil.delete(file);
        FileUtil.writeToFile(file, content.getBytes(StandardCharsets.UTF_8));
      }
      catch (IOException e) {
        // Write failures are only logged; a missing or mismatched ".info" file causes
        // re-extraction on the next import.
        MavenLog.LOG.info(e);
      }
    }

    private File makeInfoFile(File overlayDir) {
      return new File(overlayDir.getParentFile(), overlayDir.getName() + ".info");
    }

    /**
     * Three lines: the war file's modification time, then the include patterns, then the exclude
     * patterns. E.g. time 1234, includes {a, b} and excludes {c} give "1234\na, b\nc", so touching
     * the war or changing patterns invalidates it.
     */
    private String makeInfoFileContent(OverlaySettings settings) {
      String timestamp = String.valueOf(myArtifact.getFile().lastModified());
      String includesString = makePatternsString(settings.includes);
      String excludesString = makePatternsString(settings.excludes);
      return timestamp + "\n" + includesString + "\n" + excludesString;
    }

    /**
     * Duplicates are removed and the sources sorted so order or repetition alone never causes a
     * mismatch.
     */
    private String makePatternsString(List<Pattern> patterns) {
      Set<String> set = new HashSet<>();
      for (Pattern each : patterns) set.add(each.pattern());

      List<String> list = new ArrayList<>(set);
      Collections.sort(list);
      return StringUtil.join(list, ", ");
    }

    private void extractWarContent(Project project, Path outputDir, OverlaySettings settings, MavenProgressIndicator process)
      throws MavenProcessCanceledException {
      process.setText(MavenExtBundle.message("progress.text.extracting.war.overlay.content.for", myArtifact));
      // The JarFile is opened only to count entries for progress; Decompressor does the
      // extraction.
      try (JarFile jar = new JarFile(myArtifact.getFile())) {
        Files.createDirectories(outputDir);

        int size = jar.size();
        int[] processed = {0};
        new Decompressor.Zip(myArtifact.getFile())
          .filter(entryName -> {
            // Cancellation is checked per entry; the exception thrown from the filter aborts
            // extraction and is converted below into a MavenProcessCanceledException.
            if (process.isCanceled()) throw new ProcessCanceledException();
            String name = StringUtil.trimTrailing(entryName, '/');
            process.setText2(name);
            // A one-element array lets the lambda keep a mutable counter; post-increment makes the
            // 50th of 200 entries report 49/200 = 0.245.
            process.setFraction((double)processed[0]++ / size);
            // The trailing '/' is trimmed so directory entries match the patterns by plain name.
            return MavenUtil.isIncluded(name, settings.includes, settings.excludes);
          })
          .extract(outputDir);
      }
      catch (ProcessCanceledException e) {
        throw new MavenProcessCanceledException(e);
      }
      catch (IOException e) {
        // I/O failures are reported to the user and not rethrown, so the import continues.
        MavenUtil.showError(project, MavenExtBundle.message("notification.title.cannot.extract.content", myArtifact), e);
      }
    }

    private void scheduleFileRefresh() {
      // Asynchronous refresh, posted through invokeLater, so the file system model picks up the
      // extracted files.
      ApplicationManager.getApplication().invokeLater(() -> VirtualFileManager.getInstance().refreshWithoutFileWatcher(true));
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      // Projects are compared by identity and artifacts by equals; hashCode combines the same two
      // fields, so equal tasks hash alike.
      return myMavenProject == ((OverlayExtractingTask)o).myMavenProject && myArtifact.equals(((OverlayExtractingTask)o).myArtifact);
    }

    @Override
    public int hashCode() {
      return 31 * myMavenProject.hashCode() + myArtifact.hashCode();
    }
  }
}
