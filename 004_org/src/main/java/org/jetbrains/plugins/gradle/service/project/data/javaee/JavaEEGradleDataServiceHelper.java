/*
 * Turns the war definitions that Gradle reports for a module into IDE web facets and packaging
 * artifacts. configureWebModule runs a project change action that first deletes facets carrying
 * the Gradle facet name prefix. For each war it then builds a facet with createOrReplaceWebFacet
 * and two artifacts, archive and exploded, with createOrUpdateWebArtifact. The artifact layout is
 * assembled from the facet resources, the module and resource outputs, and library and module
 * dependencies found by the recursive addModuleDependencies, plus leftover war classpath files,
 * and a manifest. The returned map is only filled inside the change action, so its contents depend
 * on that action having run.
 */
package org.jetbrains.plugins.gradle.service.project.data.javaee;

import com.intellij.facet.FacetManager;
import com.intellij.facet.ModifiableFacetModel;
import com.intellij.facet.impl.FacetUtil;
import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.ui.packaging.ExplodedWarArtifactType;
import com.intellij.javaee.web.WebUtil;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javaee.web.facet.WebFacetType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.externalSystem.model.project.ExternalSystemSourceType;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.externalSystem.service.project.ProjectStructureHelper;
import com.intellij.openapi.externalSystem.util.DisposeAwareProjectChange;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.DependencyScope;
import com.intellij.openapi.roots.ExportableOrderEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactManager;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.artifacts.ModifiableArtifactModel;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementFactory;
import com.intellij.packaging.impl.artifacts.ArtifactUtil;
import com.intellij.packaging.impl.elements.ArchivePackagingElement;
import com.intellij.packaging.impl.elements.FileCopyPackagingElement;
import com.intellij.packaging.impl.elements.ManifestFileUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.descriptors.ConfigFileInfoSet;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.gradle.model.data.War;
import org.jetbrains.plugins.gradle.model.data.WarDirectory;
import org.jetbrains.plugins.gradle.model.data.WebConfigurationModelData;
import org.jetbrains.plugins.gradle.model.data.WebResource;
import org.jetbrains.plugins.gradle.util.GradleConstants;

import static com.intellij.openapi.externalSystem.service.project.manage.ModuleDataService.MODULE_DATA_KEY;
import static com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil.executeProjectChangeAction;
import static com.intellij.openapi.util.io.FileUtil.isAncestor;
import static com.intellij.openapi.util.io.FileUtil.normalize;
import static com.intellij.openapi.util.io.FileUtil.toCanonicalPath;
import static com.intellij.openapi.util.io.FileUtil.toSystemIndependentName;
import static com.intellij.openapi.util.text.StringUtil.join;
import static com.intellij.openapi.util.text.StringUtil.replaceChar;
import static com.intellij.openapi.util.text.StringUtil.trimEnd;
import static com.intellij.util.PathUtil.getCanonicalPath;
import static com.intellij.util.containers.ContainerUtil.mapNotNull;
import static com.intellij.util.containers.ContainerUtil.newArrayList;
import static com.intellij.util.containers.ContainerUtil.newHashSet;

/**
 * Provides utility methods for processing javaee data extracted from gradle.
 */
public class JavaEEGradleDataServiceHelper {
  /**
   * Used only for warnings when a web root directory or the manifest cannot be created; those
   * failures are logged and do not stop the import.
   */
  private static final Logger LOG = Logger.getInstance(JavaEEGradleDataServiceHelper.class);

  /**
   * Used to find the default deployment descriptor, webAppDir/WEB-INF/web.xml, when the war
   * declares no explicit web.xml.
   */
  private static final String WEB_INF_DIR_NAME = "WEB-INF";

  /**
   * Returns the artifacts created for the module's wars, keyed by the module's external project
   * path, with two entries per war. If no web facet type is registered, or the IDE module cannot
   * be found, nothing is changed and the map stays empty.
   */
  public static MultiMap<String, Artifact> configureWebModule(@NotNull final Project project,
                                                              @NotNull final ModuleData moduleData,
                                                              @NotNull final WebConfigurationModelData data,
                                                              boolean synchronous,
                                                              @NotNull final ProjectStructureHelper projectStructureHelper) {
    final String moduleName = moduleData.getInternalName();
    final WebFacetType webFacetType = WebFacetType.getInstance();
    if (webFacetType == null) {
      return MultiMap.emptyInstance();
    }
    final MultiMap<String, Artifact> moduleArtifacts = MultiMap.create();
    executeProjectChangeAction(synchronous, new DisposeAwareProjectChange(project) {
      @Override
      public void execute() {
        // The module is looked up by the internal name of the Gradle module data; if no IDE module
        // matches, the action ends without touching facets or artifacts.
        final Module module = projectStructureHelper.findIdeModule(moduleName, project);
        if (module == null) return;
        final Set<String> outputDirs = newHashSet();
        // Only the resource compile output is collected; it is later copied into every artifact
        // next to the module output, and a null path is simply not added.
        ContainerUtil.addIfNotNull(outputDirs, moduleData.getCompileOutputPath(ExternalSystemSourceType.RESOURCE));

        // Any web facet whose name starts with this prefix counts as created by this import and is
        // deleted up front, so facets for wars no longer reported do not linger; facets with other
        // names are left alone.
        final String facetNamePrefix = webFacetType.getPresentableName() + ' ' + GradleConstants.SYSTEM_ID.getReadableName();
        final Collection<WebFacet> webFacets = FacetManager.getInstance(module).getFacetsByType(webFacetType.getId());
        for (WebFacet webFacet : webFacets) {
          if (webFacet.getName().startsWith(facetNamePrefix)) {
            FacetUtil.deleteFacet(webFacet);
          }
        }
        // Artifact names take the form "<system name> : [group:]name[ : war name]", with slashes
        // later replaced by adjustName.
        String artifactNamePrefix = GradleConstants.SYSTEM_ID.getReadableName() + " : ";
        final List<War> wars = data.getWars();
        for (War war : wars) {
          String facetName = adjustName(facetNamePrefix,war.getName());
          WebFacet webFacet = createOrReplaceWebFacet(module, facetName, webFacetType, war);
          String artifactName = null;
          // With linked module data the name includes the group when it is non-empty, e.g. group
          // "com.acme" and internal name "web" give "<prefix>com.acme:web"; otherwise the plain
          // module name is used.
          ModuleData linkedModuleData = module.getUserData(MODULE_DATA_KEY);
          if (linkedModuleData != null) {
            StringBuilder buf = new StringBuilder(artifactNamePrefix);
            if (!StringUtil.isEmpty(linkedModuleData.getGroup())) {
              buf.append(linkedModuleData.getGroup()).append(':');
            }
            buf.append(linkedModuleData.getInternalName());
            artifactName = adjustName(buf.toString(),war.getName());
          }
          else {
            artifactName = adjustName(artifactNamePrefix + moduleName,war.getName());
          }

          String externalProjectPath = ExternalSystemApiUtil.getExternalProjectPath(module);
          // The archive artifact and the exploded one share a base name, the second with "
          // (exploded)" appended, and both are stored under the same external project path.
          Artifact artifact = createOrUpdateWebArtifact(module, artifactName, webFacetType, webFacet, war,
                                                        webFacetType.getArchiveArtifactType(), outputDirs);
          moduleArtifacts.putValue(externalProjectPath, artifact);
          artifact = createOrUpdateWebArtifact(module, artifactName + " (exploded)", webFacetType, webFacet,
                                               war, webFacetType.getExplodedArtifactType(), outputDirs);
          moduleArtifacts.putValue(externalProjectPath, artifact);
        }
      }
    });
    return moduleArtifacts;
  }

  /**
   * Deletes at most one facet with exactly this name (the loop stops at the first match), then
   * builds a fresh facet from the default configuration. The web app dir is mapped to "/", then
   * web resources, source roots and web.xml are added. The facet is only attached to the module
   * when the modifiable facet model is committed at the end.
   */
  private static WebFacet createOrReplaceWebFacet(@NotNull Module module,
                                                  @NotNull String facetName,
                                                  @NotNull WebFacetType webFacetType,
                                                  @NotNull War war) {
    Collection<WebFacet> webFacets = FacetManager.getInstance(module).getFacetsByType(webFacetType.getId());
    for (WebFacet webFacet : webFacets) {
      if (facetName.equals(webFacet.getName())) {
        FacetUtil.deleteFacet(webFacet);
        break;
      }
    }
    WebFacet webFacet =
      FacetManager.getInstance(module).createFacet(webFacetType, facetName, webFacetType.createDefaultConfiguration(), null);
    addWebRoot(webFacet, war.getWebAppDir().getAbsolutePath(), "/");

    Set<String> added = newHashSet();
    for (WebResource webResource : war.getWebResources()) {
      WarDirectory warDirectory = webResource.getWarDirectory();

      // Only resources bound for the war root, WEB-INF or a custom directory become web roots; any
      // other war directory is ignored.
      if ((WarDirectory.WAR_ROOT.equals(warDirectory)
           || WarDirectory.WEB_INF.equals(warDirectory)
           || warDirectory.isCustomDirectory())) {
        String dir;
        String relativePath;
        // For a single file its parent directory becomes the root and the file name is trimmed off
        // the war path: a file /src/x/a.txt with war path "conf/a.txt" under a war directory with
        // relative path "d" gives dir /src/x and relative path "d/conf".
        if (webResource.getFile().isFile()) {
          dir = toCanonicalPath(webResource.getFile().getParent());
          relativePath = normalizeRelativePath(warDirectory.getRelativePath(),
                                               trimEnd(webResource.getWarRelativePath(), webResource.getFile().getName()));
        }
        else {
          dir = toCanonicalPath(webResource.getFile().getPath());
          relativePath = normalizeRelativePath(warDirectory.getRelativePath(), webResource.getWarRelativePath());
        }
        // Each directory is mapped only once; a later resource sharing a directory is skipped, so
        // the first resource's relative path wins.
        if(!added.add(dir)) continue;
        // The check is not strict, so the web app dir itself and anything under it are skipped,
        // since the "/" root already covers them.
        if(isAncestor(war.getWebAppDir(), new File(dir), false)) continue;
        addWebRoot(webFacet, dir, relativePath);
      }
    }

    // Every source root URL of the module is registered as a web source root, with duplicates
    // removed by the set.
    Set<String> sourceRoots = newHashSet(ModuleRootManager.getInstance(module).getSourceRootUrls(false));
    for (String sourceRoot : sourceRoots) {
      webFacet.addWebSourceRoot(sourceRoot);
    }

    // An explicit web.xml takes precedence over the default location, and it is registered as a
    // descriptor only if it exists as a regular file.
    File webXml = war.getWebXml() != null ? war.getWebXml() : new File(war.getWebAppDir(), WEB_INF_DIR_NAME + "/web.xml");
    if (webXml.isFile()) {
      ConfigFileInfoSet descriptors = webFacet.getDescriptorsContainer().getConfiguration();
      descriptors
        .addConfigFile(DeploymentDescriptorsConstants.WEB_XML_META_DATA, VfsUtilCore.pathToUrl(toSystemIndependentName(webXml.getPath())));
    }

    ModifiableFacetModel model = FacetManager.getInstance(module).createModifiableModel();
    model.addFacet(webFacet);
    model.commit();
    return webFacet;
  }

  /**
   * Creates the directory if it is missing, then adds it as a web root unless it already lies
   * inside an existing root. On an IOException the failure is logged and no root is added; a null
   * directory is treated the same way.
   */
  private static void addWebRoot(@NotNull final WebFacet webFacet,
                                 @NotNull final String dir,
                                 @NotNull final String relativePath) {
    VirtualFile webDir = null;
    try {
      webDir = VfsUtil.createDirectoryIfMissing(dir);
    }
    catch (IOException e) {
      LOG.warn(String.format("Can't add web root for dir: '%s'", dir), e);
    }
    if (webDir != null && !WebUtil.isInsideWebRoots(webDir, webFacet.getWebRoots())) {
      webFacet.addWebRoot(webDir, relativePath);
    }
  }

  /**
   * Joins the parts with "/", normalizes, and drops a trailing slash: ("d", "conf/") becomes
   * "d/conf". When the result begins with two slashes, one is removed so it starts with a single
   * slash.
   */
  private static String normalizeRelativePath(String... paths) {
    final String relativePath = trimEnd(normalize(toSystemIndependentName(join(paths, "/"))), "/");
    return relativePath.startsWith("//") ? relativePath.substring(1) : relativePath;
  }

  /**
   * Reuses an artifact of the same name if one exists, clearing all its children so the layout is
   * rebuilt rather than merged; otherwise a new artifact of the given type is added. Changes go
   * through a modifiable model that is committed at the end, and the committed original artifact
   * is returned.
   */
  private static Artifact createOrUpdateWebArtifact(@NotNull final Module module,
                                                    @NotNull final String artifactName,
                                                    @NotNull final WebFacetType webFacetType,
                                                    @NotNull final WebFacet webFacet,
                                                    @NotNull final War war,
                                                    @NotNull final ArtifactType artifactType,
                                                    @NotNull final Set<String> outputDirs) {
    final ArtifactManager artifactManager = ArtifactManager.getInstance(module.getProject());
    Artifact oldArtifact = artifactManager.findArtifact(artifactName);
    final ModifiableArtifactModel artifactModel = artifactManager.createModifiableModel();
    final ModifiableArtifact modifiableArtifact;
    CompositePackagingElement<?> rootElement;
    if (oldArtifact == null) {
      modifiableArtifact = artifactModel.addArtifact(artifactName, artifactType);
      rootElement = modifiableArtifact.getRootElement();
    }
    else {
      modifiableArtifact = artifactModel.getOrCreateModifiableArtifact(oldArtifact);
      rootElement = modifiableArtifact.getRootElement();
      rootElement.removeAllChildren();
    }
    // For the archive type the root archive is renamed to the war name; an exploded artifact root
    // is not an archive and keeps its name.
    if (rootElement instanceof ArchivePackagingElement) {
      ArchivePackagingElement archivePackagingElement = (ArchivePackagingElement)rootElement;
      archivePackagingElement.rename(war.getName());
    }

    final PackagingElementFactory packagingElementFactory = PackagingElementFactory.getInstance();

    // Facet resources go at the root, while the module output and each resource output directory
    // go under the facet type's default directory URI.
    rootElement.addOrFindChild(JavaeeArtifactUtil.getInstance().createFacetResourcesElement(webFacet));
    final CompositePackagingElement<?> moduleOutputPackagingElement =
      packagingElementFactory.getOrCreateDirectory(rootElement, webFacetType.getDefaultUriForDirectory());
    moduleOutputPackagingElement.addOrFindChild(packagingElementFactory.createModuleOutput(module));
    for (String outputDir : outputDirs) {
      moduleOutputPackagingElement.addOrFindChild(packagingElementFactory.createDirectoryCopyWithParentDirectories(outputDir, "/"));
    }
    // Classpath files that do not exist are dropped; the rest become system-independent absolute
    // paths so they can be compared with library root paths.
    List<String> warClasspath =
      mapNotNull(war.getClasspath(), new Function<File, String>() {
        @Override
        public String fun(File file) {
          return !file.exists() ? null : toSystemIndependentName(file.getAbsolutePath());
        }
      });


    // Starts as the whole war classpath; addModuleDependencies removes every path already covered
    // by a library or module dependency, and only what remains is copied as plain files.
    List<String> additionalGradleWarClasspath = newArrayList(warClasspath);
    addModuleDependencies(module, warClasspath, additionalGradleWarClasspath, packagingElementFactory, artifactManager,
                          webFacetType, modifiableArtifact, newHashSet());

    // Directories left on the classpath are skipped; only regular files are copied into the jar
    // directory.
    for (String path : additionalGradleWarClasspath) {
      if (!new File(path).isFile()) {
        continue;
      }

      final FileCopyPackagingElement element =
        new FileCopyPackagingElement(path);
      packagingElementFactory.getOrCreateDirectory(rootElement, webFacetType.getDefaultUriForJar())
        .addOrFindChildren(Collections.singletonList(element));
    }
    // The output goes into a directory named after the module beside the default location: a
    // default parent ".../artifacts" and module "web" give ".../artifacts/web". A parent already
    // named "web" is kept as is. The exploded artifact outputs to ".../web/exploded/<war name>".
    final String defaultArtifactOutputPath = ArtifactUtil.getDefaultArtifactOutputPath(modifiableArtifact.getName(), module.getProject());
    if (defaultArtifactOutputPath != null) {
      final File outputFile = new File(defaultArtifactOutputPath).getParentFile();
      if (outputFile != null) {
        String outputPath = outputFile.getName().equals(module.getName()) ?
                            outputFile.getPath() : outputFile.getPath() + '/' + module.getName();
        String explodedOutputPath = outputPath + "/exploded/" + war.getName();
        modifiableArtifact.setOutputPath(toSystemIndependentName(getCanonicalPath(artifactType instanceof ExplodedWarArtifactType
                                                                                  ? explodedOutputPath
                                                                                  : outputPath)));
        // The manifest is always written under the exploded output path, whichever artifact type
        // this is, so both artifacts of a war point to the same manifest file.
        addManifest(modifiableArtifact, explodedOutputPath, war);
      }
    }

    // Records the external project path on the artifact so it can be traced back to its Gradle
    // project.
    GradleArtifactProperties gradleArtifactProperties = new GradleArtifactProperties();
    gradleArtifactProperties.setExternalProjectPath(ExternalSystemApiUtil.getExternalProjectPath(module));
    modifiableArtifact.setProperties(GradleArtifactPropertiesProvider.getInstance(), gradleArtifactProperties);

    artifactModel.commit();
    return artifactModel.getOriginalArtifact(modifiableArtifact);
  }

  /**
   * Walks the module's order entries and adds compile and runtime library and module dependencies
   * to the artifact, recursing into dependent modules. processedModules stops cycles and repeat
   * visits, so each module's dependencies are added once per artifact. Paths it covers are removed
   * from additionalGradleWarClasspath.
   */
  private static void addModuleDependencies(final Module module,
                                            final List<String> warClasspath,
                                            final List<String> additionalGradleWarClasspath,
                                            final PackagingElementFactory packagingElementFactory,
                                            final ArtifactManager artifactManager,
                                            final WebFacetType webFacetType,
                                            final ModifiableArtifact modifiableArtifact,final HashSet<Module> processedModules) {
    if(processedModules.contains(module)){
      return;
    }
    processedModules.add(module);

    ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
      for (OrderEntry entry : moduleRootManager.getOrderEntries()) {
        // only compile and runtime scoped dependencies go into the war
        if (entry instanceof ExportableOrderEntry) {
          final ExportableOrderEntry exportableOrderEntry = (ExportableOrderEntry)entry;
          if (exportableOrderEntry.getScope() != DependencyScope.COMPILE && exportableOrderEntry.getScope() != DependencyScope.RUNTIME) {
            continue;
          }
        }
        if (entry instanceof LibraryOrderEntry) {
          LibraryOrderEntry libraryOrderEntry = (LibraryOrderEntry)entry;
          boolean onGradleWarClasspath = false;
          // Every class root is removed from the leftover list even when the library is not
          // packaged. The library is included only if at least one of its roots appears on the war
          // classpath.
          for (VirtualFile virtualFile : libraryOrderEntry.getFiles(OrderRootType.CLASSES)) {
            final String systemIndependentName = toSystemIndependentName(virtualFile.getPresentableUrl());
            onGradleWarClasspath = onGradleWarClasspath || warClasspath.contains(systemIndependentName);
            additionalGradleWarClasspath.remove(systemIndependentName);
          }

          if(onGradleWarClasspath && libraryOrderEntry.getLibrary() != null) {
            List<? extends PackagingElement<?>> elements = packagingElementFactory.createLibraryElements(libraryOrderEntry.getLibrary());
            for (PackagingElement<?> element : elements) {
              // Elements holding jar files go to the jar URI; anything else, such as class
              // directories, goes to the directory URI.
              String relativePath =
                element.getFilesKind(artifactManager.getResolvingContext()).containsJarFiles()
                ? webFacetType.getDefaultUriForJar()
                : webFacetType.getDefaultUriForDirectory();
              packagingElementFactory.getOrCreateDirectory(modifiableArtifact.getRootElement(), relativePath)
                .addOrFindChildren(Collections.singletonList(element));
            }
          }
        }
        else if(entry instanceof ModuleOrderEntry) {
          final ModuleOrderEntry moduleOrderEntry = (ModuleOrderEntry)entry;
          // A dependency whose module cannot be resolved is skipped entirely, with no archive and
          // no recursion.
          final Module moduleOrderEntryModule = moduleOrderEntry.getModule();
          Set<String> moduleResourceOutputDirs = newHashSet();
          if(moduleOrderEntryModule != null) {
            final String moduleArchiveName;
            final ModuleData moduleData = moduleOrderEntryModule.getUserData(MODULE_DATA_KEY);
            if(moduleData != null) {
              moduleArchiveName = formatModuleArchiveFileName(moduleData);
              // The dependency's Gradle-built artifacts are removed from the leftover list, since
              // the module is packaged as an archive from its output instead.
              for(File gradleArtifact : moduleData.getArtifacts()) {
                additionalGradleWarClasspath.remove(toSystemIndependentName(gradleArtifact.getAbsolutePath()));
              }
              ContainerUtil.addIfNotNull(moduleResourceOutputDirs, moduleData.getCompileOutputPath(ExternalSystemSourceType.RESOURCE));
            } else {
              // Without ModuleData the archive is named after the module: util gives util.jar.
              moduleArchiveName = moduleOrderEntry.getModuleName() + ".jar";
            }
            CompositePackagingElement<?> moduleArchive = packagingElementFactory.createArchive(moduleArchiveName);
            moduleArchive.addOrFindChild(packagingElementFactory.createModuleOutput(moduleOrderEntryModule));
            for (String outputDir : moduleResourceOutputDirs) {
              moduleArchive.addOrFindChild(packagingElementFactory.createDirectoryCopyWithParentDirectories(outputDir, "/"));
            }
            // The archive goes into the jar directory, then the dependency's own dependencies are
            // walked, so transitive modules end up flattened into the same artifact.
            packagingElementFactory.getOrCreateDirectory(modifiableArtifact.getRootElement(), webFacetType.getDefaultUriForJar()).addOrFindChild(moduleArchive);
            addModuleDependencies(moduleOrderEntryModule, warClasspath, additionalGradleWarClasspath, packagingElementFactory, artifactManager,
                                  webFacetType, modifiableArtifact, processedModules);
          }
        }
      }
  }

  @NotNull
  private static String formatModuleArchiveFileName(@NotNull final ModuleData moduleData) {
    StringBuilder buf = new StringBuilder();
    if(!StringUtil.isEmpty(moduleData.getGroup())) {
      buf.append(moduleData.getGroup()).append('-');
    }
    buf.append(moduleData.getInternalName());
    if(!StringUtil.isEmpty(moduleData.getVersion())) {
      buf.append('-').append(moduleData.getVersion());
    }
    return buf.append(".jar").toString();
  }

  /**
   * Does nothing when the war has no manifest content. Otherwise it writes the manifest under
   * outputPath/META-INF through the virtual file system, overwriting earlier text, and adds a copy
   * of it to the artifact root's META-INF. An IOException is logged and the artifact is left
   * without a manifest.
   */
  private static void addManifest(@NotNull ModifiableArtifact modifiableArtifact,
                                  @NotNull String outputPath,
                                  @NotNull War war) {
    String manifestContent = war.getManifestContent();
    if (manifestContent == null) return;
    try {
      VirtualFile metaInfDirectory = VfsUtil.createDirectoryIfMissing(outputPath + '/' + ManifestFileUtil.MANIFEST_DIR_NAME);
      // createDirectoryIfMissing may return null without throwing, so that case is logged
      // separately and the manifest is skipped.
      if (metaInfDirectory == null) {
        LOG.warn(String.format("Unable to create META-INF directory at path: %s", outputPath));
        return;
      }
      VirtualFile manifestVFile = metaInfDirectory.findOrCreateChildData(JavaEEGradleDataServiceHelper.class, ManifestFileUtil
        .MANIFEST_FILE_NAME);
      VfsUtil.saveText(manifestVFile, manifestContent);
      PackagingElementFactory.getInstance().addFileCopy(modifiableArtifact.getRootElement(), ManifestFileUtil.MANIFEST_DIR_NAME,
                                                        manifestVFile.getPath(), ManifestFileUtil.MANIFEST_FILE_NAME);
    }
    catch (IOException e) {
      LOG.warn("Unable to add manifest to the artifact", e);
    }
  }
  
  /**
   * Appends " : warName" only for a non-empty war name, then replaces every '/' with '_': prefix
   * "P" and war "a/b" give "P : a_b", and a null war name gives just "P".
   */
  private static String adjustName(@NotNull String namePrefix, @Nullable String warName) {
    return replaceChar(namePrefix + (StringUtil.isEmpty(warName) ? "" : " : "+warName), '/', '_');
  }
 
}
