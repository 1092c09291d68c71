/*
 * Checks the Gradle Java EE import: a war model becomes a web facet plus archive and exploded
 * artifacts, and such artifacts map back to Gradle clean and build tasks. importWar builds an
 * in-memory project with module m, its dependencies and files on disk. It returns a lambda that
 * runs the import, so a test can run it more than once. layout prints an artifact's element tree
 * with the temp directory replaced by "B" so it can be compared as text. The last tests cover a
 * provider that adds tasks and init scripts for exploded artifacts, and finding the open project
 * that owns an artifact.
 */
package org.jetbrains.plugins.gradle.javaee

import com.intellij.facet.FacetManager
import com.intellij.javaee.artifact.JavaeeArtifactUtil
import com.intellij.javaee.web.facet.WebFacet
import com.intellij.openapi.externalSystem.model.execution.ExternalTaskPojo
import com.intellij.openapi.externalSystem.model.project.ExternalSystemSourceType
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.service.project.ProjectStructureHelper
import com.intellij.openapi.externalSystem.service.project.manage.ModuleDataService.MODULE_DATA_KEY
import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.DependencyScope
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.impl.LibraryOrderEntryImpl
import com.intellij.openapi.roots.impl.ModuleOrderEntryImpl
import com.intellij.openapi.roots.libraries.Library
import com.intellij.packaging.artifacts.Artifact
import com.intellij.packaging.artifacts.ArtifactManager
import com.intellij.packaging.artifacts.ArtifactType
import com.intellij.task.impl.ArtifactBuildTaskImpl
import com.intellij.task.impl.ProjectModelBuildTaskImpl
import com.intellij.util.containers.MultiMap
import org.gradle.util.GradleVersion
import org.jetbrains.plugins.gradle.execution.build.GradleBuildTasksProvider
import org.jetbrains.plugins.gradle.model.data.War
import org.jetbrains.plugins.gradle.model.data.WarDirectory
import org.jetbrains.plugins.gradle.model.data.WebConfigurationModelData
import org.jetbrains.plugins.gradle.model.data.WebResource
import org.jetbrains.plugins.gradle.service.project.data.javaee.JavaEEGradleDataServiceHelper
import org.jetbrains.plugins.gradle.settings.GradleProjectSettings
import org.jetbrains.plugins.gradle.util.GradleConstants
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import org.jetbrains.plugins.gradle.service.project.data.javaee.GradleArtifactProperties as ImportedProperties
import org.jetbrains.plugins.gradle.service.project.data.javaee.GradleArtifactPropertiesProvider as ImportedPropertiesProvider
import org.jetbrains.plugins.gradle.service.project.data.javaee.JeeArtifactBuildTasksProvider as ArtifactTargetsProvider

class GradleJavaeeTest {
  /**
   * Creates the parent directories first, so any nested path can be written, and returns the file.
   */
  private fun file(base: File, path: String, text: String = "x") = File(base, path).apply { parentFile.mkdirs(); writeText(text) }

  /**
   * Reports the same single file URL for the given jar, whatever root type is asked for.
   */
  private fun library(name: String, jar: File) = object : Library {
    override fun getName() = name
    override fun getUrls(rootType: OrderRootType) = arrayOf("file://${jar.path}")
  }

  /**
   * Replacing the base path makes the expected layout text independent of the temp directory.
   */
  private fun layout(artifact: Artifact, base: File) = StringBuilder().also { artifact.rootElement.print(it, "") }.toString().replace(base.path, "B")

  /** A project at [b] with module m (group g): guava (compile), junit (test), module core and plain module util; and its war import. */
  private fun importWar(b: File): Pair<Project, () -> MultiMap<String, Artifact>> {
    val project = ProjectImpl("p", b.path)
    val modules = ModuleManager.getInstance(project)
    val m = modules.newModule("${b.path}/m/m.iml", "JAVA")
    // Group "g" and version "1.0" show up in the artifact names ("g:m") and in core's jar name
    // ("g-core-1.0.jar"). The resource output path appears as a dir-copy under WEB-INF/classes.
    val data = ModuleData(":m", GradleConstants.SYSTEM_ID, "JAVA", "m", "$b/m", "$b/m").apply {
      group = "g"; version = "1.0"; setCompileOutputPath(ExternalSystemSourceType.RESOURCE, "$b/m/build/resources/main")
    }
    m.putUserData(MODULE_DATA_KEY, data)
    // The linked external path, like the ModuleData paths, is "$b/m", which is the key the tests
    // read from the import result.
    ExternalSystemModulePropertyManager.getInstance(m).setExternalOptions(GradleConstants.SYSTEM_ID.id, "$b/m")
    val core = modules.newModule("${b.path}/core/core.iml", "JAVA")
    // core's built jar is both core's artifact and on the war classpath. In the layout it becomes
    // an archive wrapping core's module output rather than a plain file copy.
    val coreJar = file(b, "core/build/libs/core-1.0.jar")
    core.putUserData(MODULE_DATA_KEY, ModuleData(":core", GradleConstants.SYSTEM_ID, "JAVA", "core", "$b/core", "$b/core").apply {
      group = "g"; version = "1.0"; artifacts = listOf(coreJar)
    })
    val roots = ModuleRootManager.getInstance(m)
    roots.addSourceRoot("file://$b/m/src/main/java", false)
    // A test source root, which is absent from the facet's web source roots checked below.
    roots.addSourceRoot("file://$b/m/src/test/java", true)
    val guava = file(b, "libs/guava.jar")
    roots.addOrderEntry(LibraryOrderEntryImpl(library("guava", guava), DependencyScope.COMPILE))
    // The test-scoped library does not appear under WEB-INF/lib in the expected layout.
    roots.addOrderEntry(LibraryOrderEntryImpl(library("junit", file(b, "libs/junit.jar")), DependencyScope.TEST))
    roots.addOrderEntry(ModuleOrderEntryImpl("core", core, DependencyScope.COMPILE))
    // util is a runtime dependency with no ModuleData; the layout packs it as util.jar holding
    // util's module output.
    roots.addOrderEntry(ModuleOrderEntryImpl("util", modules.newModule("${b.path}/util/util.iml", "JAVA"), DependencyScope.RUNTIME))
    file(b, "m/src/main/webapp/WEB-INF/web.xml")
    file(b, "m/conf/app.xml")
    // The war's web app directory becomes the first web root, mapped to "/".
    val war = War("app.war", File(b, "m/src/main/webapp")).apply {
      manifestContent = "Manifest-Version: 1.0\n"
      // Of these resources, only extra (at /css) and the directory of conf/app.xml (at
      // /WEB-INF/conf) become web roots. The META-INF one points at m/meta, which is never
      // created, and img lies inside the web app directory; neither is listed.
      webResources += listOf(WebResource(WarDirectory.WAR_ROOT, "css", File(b, "m/src/main/extra").apply { mkdirs() }),
                             WebResource(WarDirectory.WEB_INF, "conf/app.xml", File(b, "m/conf/app.xml")),
                             WebResource(WarDirectory.META_INF, "", File(b, "m/meta")),
                             WebResource(WarDirectory.WAR_ROOT, "img", File(b, "m/src/main/webapp/img").apply { mkdirs() }))
      // guava matches the module's library entry, coreJar matches core's artifact, and extra.jar
      // is copied as a file. missing.jar does not exist and is absent from the layout.
      getClasspath() += listOf(guava, coreJar, file(b, "libs/extra.jar"), File(b, "libs/missing.jar"))
    }
    // Each call imports the single war for module m and returns the created artifacts grouped by
    // external project path.
    return project to { JavaEEGradleDataServiceHelper.configureWebModule(project, data, WebConfigurationModelData(listOf(war)), true, ProjectStructureHelper()) }
  }

  @Test
  fun `war model becomes a web facet and archive and exploded artifacts`(@TempDir b: File) {
    val (project, import) = importWar(b)
    // The path's artifacts come back in order: archive first, exploded second.
    val (archive, exploded) = import().get("$b/m").toList()
    assertEquals(listOf("Gradle : g:m : app.war", "Gradle : g:m : app.war (exploded)"), listOf(archive.name, exploded.name))
    val m = ModuleManager.getInstance(project).findModuleByName("m")!!
    val facet = FacetManager.getInstance(m).allFacets.single() as WebFacet
    assertEquals("Web Gradle : app.war", facet.name)
    // The conf resource's relative path "conf/app.xml" under WEB-INF maps its parent directory
    // m/conf to /WEB-INF/conf.
    assertEquals(listOf("$b/m/src/main/webapp=/", "$b/m/src/main/extra=/css", "$b/m/conf=/WEB-INF/conf"), facet.webRoots.map { "${it.file!!.path}=${it.relativePath}" })
    assertEquals(listOf("file://$b/m/src/main/java"), facet.webSourceRootUrls)
    assertEquals("file://$b/m/src/main/webapp/WEB-INF/web.xml", facet.descriptorsContainer.configuration.configFileInfos.single().url)
    // Both artifacts share these children; only the root line differs.
    val children = """
      |  facet-resources m/Web Gradle : app.war
      |  dir WEB-INF
      |    dir classes
      |      module-output m
      |      dir-copy B/m/build/resources/main
      |    dir lib
      |      library project/guava
      |      archive g-core-1.0.jar
      |        module-output core
      |      archive util.jar
      |        module-output util
      |      file-copy B/libs/extra.jar
      |  dir META-INF
      |    file-copy B/out/artifacts/m/exploded/app.war/META-INF/MANIFEST.MF
      |""".trimMargin()
    // The manifest is written into the exploded output directory, and both layouts copy it from
    // there.
    assertEquals("archive app.war\n$children", layout(archive, b))
    assertEquals("root\n$children", layout(exploded, b))
    assertEquals(listOf("$b/out/artifacts/m", "$b/out/artifacts/m/exploded/app.war"), listOf(archive.outputPath, exploded.outputPath))
    assertTrue(File(b, "out/artifacts/m/exploded/app.war/META-INF/MANIFEST.MF").isFile)
    // The artifact's properties record the external project path, which the task provider reads in
    // the next test.
    assertEquals("$b/m", (archive.getProperties(ImportedPropertiesProvider.getInstance()) as ImportedProperties).externalProjectPath)

    // A second import reuses the same artifact, keeps its layout and adds no second facet.
    assertSame(archive, import().get("$b/m").first())
    assertEquals("archive app.war\n$children", layout(archive, b))
    assertEquals(1, FacetManager.getInstance(m).allFacets.size)
  }

  @Test
  fun `artifacts map to Gradle war and ear tasks`(@TempDir b: File) {
    val artifacts = importWar(b).second()
    val provider = ArtifactTargetsProvider()
    // Collects what the provider passes to its clean and build callbacks and returns them as
    // [clean, build].
    fun tasks(artifact: Artifact, incremental: Boolean): List<List<ExternalTaskPojo>> {
      val clean = mutableListOf<ExternalTaskPojo>()
      val build = mutableListOf<ExternalTaskPojo>()
      provider.addArtifactsTargetsBuildTasks(ArtifactBuildTaskImpl(artifact, incremental), { clean += it }, { build += it })
      return listOf(clean, build)
    }
    val archive = artifacts.values().first()
    assertTrue(provider.isApplicable(ArtifactBuildTaskImpl(archive, false)))
    // Tasks print as name@path; a non-incremental build of a war gets cleanWar and then war.
    assertEquals("[[cleanWar@$b/m], [war@$b/m]]", tasks(archive, false).toString())
    // An incremental build drops the clean task.
    assertEquals("[[], [war@$b/m]]", tasks(archive, true).toString())
    // A separate project supplies an ear artifact, which maps to cleanEar and ear.
    val model = ArtifactManager.getInstance(ProjectImpl("e", "/e")).createModifiableModel()
    val ear = model.addArtifact("app.ear", JavaeeArtifactUtil.getInstance().earArtifactType)
    ear.setProperties(ImportedPropertiesProvider.getInstance(), ImportedProperties().apply { externalProjectPath = "/p/ear" })
    assertEquals("[[cleanEar@/p/ear], [ear@/p/ear]]", tasks(ear, false).toString())
    val jar = model.addArtifact("lib", ArtifactType("jar", "jar"))
    jar.setProperties(ImportedPropertiesProvider.getInstance(), ImportedProperties().apply { externalProjectPath = "/p/jar" })
    // A plain jar type gets no tasks even with properties set.
    assertEquals("[[], []]", tasks(jar, false).toString())
    // An artifact without Gradle properties is not applicable.
    assertFalse(provider.isApplicable(ArtifactBuildTaskImpl(model.addArtifact("plain", ArtifactType("jar", "jar")), false)))
  }

  @Test
  fun `artifacts of an open project map to Gradle tasks and exploded-artifact init scripts`() {
    val project = ProjectImpl("p", "/p")
    val model = ArtifactManager.getInstance(project).createModifiableModel()
    // A null path leaves properties unset, while an empty path sets them with an empty
    // externalProjectPath.
    fun artifact(name: String, path: String?) = model.addArtifact(name, ArtifactType("exploded-war", null)).apply {
      if (path != null) setProperties(GradleArtifactPropertiesProvider.getInstance()!!, GradleArtifactProperties().apply {
        externalProjectPath = path; cleanByTaskPath = ":app:cleanWar_exploded"; buildByTaskPath = ":app:war_exploded"
      })
    }
    val artifact = artifact("app.war (exploded)", "/p/app")
    val noPath = artifact("empty", "")
    val noProperties = artifact("none", null)
    // Committing registers the artifacts with project p; an artifact of the same name and type in
    // another project's model is rejected below.
    model.commit()
    val provider = Class.forName("org.jetbrains.plugins.gradle.javaee.JeeArtifactBuildTasksProvider").getDeclaredConstructor().newInstance() as GradleBuildTasksProvider
    val tasks = mutableListOf<ExternalTaskPojo>()
    val scripts = mutableListOf<Pair<String, org.jetbrains.plugins.gradle.service.task.VersionSpecificInitScript>>()
    assertTrue(provider.isApplicable(ProjectModelBuildTaskImpl(artifact, false)))
    // Tasks use the paths stored in the properties at the external path, and two init scripts are
    // offered for that same path.
    provider.addBuildTasks(ProjectModelBuildTaskImpl(artifact, false), { tasks += it }) { path, script -> scripts += path to script }
    assertEquals("[:app:cleanWar_exploded@/p/app, :app:war_exploded@/p/app]", tasks.toString())
    assertEquals(listOf(EXPLODED_ARTIFACT_LAZY_API, EXPLODED_ARTIFACT_EAGER_API), scripts.map { it.second.script })
    assertEquals(listOf("/p/app", "/p/app"), scripts.map { it.first })
    // 5.0 gets only the eager script, while 5.1 and 8.5 get only the lazy one.
    for ((version, lazy) in listOf("5.0" to false, "5.1" to true, "8.5" to true)) {
      assertEquals(listOf(lazy, !lazy), scripts.map { it.second.isApplicableTo(GradleVersion.version(version)) }, version)
    }
    tasks.clear()
    // An incremental build gets only the build task.
    provider.addBuildTasks(ProjectModelBuildTaskImpl(artifact, true), { tasks += it }) { _, _ -> }
    assertEquals("[:app:war_exploded@/p/app]", tasks.toString())

    // Same name, type and properties, but the artifact lives in another project's uncommitted
    // model.
    val stranger = ArtifactManager.getInstance(ProjectImpl("q", "/q")).createModifiableModel().addArtifact("app.war (exploded)", artifact.artifactType)
    stranger.setProperties(GradleArtifactPropertiesProvider.getInstance()!!, artifact.getProperties(GradleArtifactPropertiesProvider.getInstance()!!)!!)
    // Not applicable: a plain build task, a model task over a non-artifact element, an artifact
    // without properties, the artifact from the other project, and one with an empty path.
    for (task in listOf(object : com.intellij.task.BuildTask { override fun isIncrementalBuild() = false },
                        ProjectModelBuildTaskImpl(object : com.intellij.task.ProjectModelBuildableElement {}, false),
                        ProjectModelBuildTaskImpl(noProperties, false), ProjectModelBuildTaskImpl(stranger, false), ProjectModelBuildTaskImpl(noPath, false))) {
      assertFalse(provider.isApplicable(task))
    }
    // Listing the artifact's path as not delegated makes its task not applicable.
    project.putUserData(GradleProjectSettings.NOT_DELEGATED_PATHS, setOf("/p/app"))
    assertFalse(provider.isApplicable(ProjectModelBuildTaskImpl(artifact, false)))
  }

  @Test
  fun `owning open project of an artifact is found by identity`() {
    val p1 = ProjectImpl("p1", "/p1")
    val p2 = ProjectImpl("p2", "/p2")
    // Each project gets one committed artifact named "a".
    val (a1, a2) = listOf(p1, p2).map { p ->
      ArtifactManager.getInstance(p).createModifiableModel().run { addArtifact("a", ArtifactType("jar", "jar")).also { commit() } }
    }
    // Both artifacts have the same name, yet each maps back to its own project, so the lookup goes
    // by identity.
    assertSame(p2, ArtifactProjectComputable(a2).compute())
    assertSame(p1, ArtifactProjectComputable(a1).compute())
    // An artifact that is never committed belongs to no open project and gives null.
    assertNull(ArtifactProjectComputable(ArtifactManager.getInstance(p1).createModifiableModel().addArtifact("a", a1.artifactType)).compute())
  }
}
