/*
 * JUnit 5 tests of the Maven Java EE import. Each test copies the sample shop project into its own
 * temporary directory and may edit its poms. It then calls importJavaee and checks either the text
 * printJavaee makes of the stored result, its post tasks, or files written to disk. The sample
 * repository is read in place and is copied only where a test damages it. Some tests register
 * extensions or capture standard output around a call to a job from mavenJavaeeJobs.
 */
package example

import com.intellij.javaee.appServers.facet.AppServerWebFacetSettingsService
import com.intellij.javaee.appServers.integration.AppServerIntegration
import com.intellij.javaee.appServers.openapi.ex.AppServerIntegrationsManager
import com.intellij.javaee.application.facet.JavaeeApplicationFacet
import com.intellij.javaee.facet.DescriptorMetaDataRegistry
import com.intellij.javaee.web.facet.WebFacet
import com.intellij.javaee.web.artifact.WebArtifactUtil
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.packaging.artifacts.ArtifactManager
import com.intellij.packaging.artifacts.ModifiableArtifactModel
import com.intellij.util.descriptors.ConfigFileMetaData
import java.io.File
import java.nio.file.Path
import org.jetbrains.idea.maven.ext.jee.EjbFileNameMapping
import org.jetbrains.idea.maven.ext.jee.MavenUpdateResourcesBuildContributor
import org.jetbrains.idea.maven.model.MavenArtifact
import org.jetbrains.idea.maven.project.MavenProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class MavenJavaeeJobsTest {
  /**
   * JUnit injects a fresh directory, and this class gets a new instance for each test method.
   */
  @TempDir
  lateinit var tmp: Path
  private val repo = File("samples/maven-javaee/repo").absoluteFile

  /**
   * copyRecursively throws if tmp/shop already exists, so each test calls this at most once.
   */
  private fun shop(): File = File(tmp.toFile(), "shop").also { File("samples/maven-javaee/shop").copyRecursively(it) }

  /**
   * The check fails when the replacement changes nothing, so an edit that no longer matches the
   * pom stops the test instead of passing silently.
   */
  private fun File.edit(old: String, new: String) = writeText(readText().replace(old, new).also { check(it != readText()) })

  /**
   * trimIndent lets expected blocks be indented in source; the message shows both the missing part
   * and the whole text.
   */
  private fun assertHas(text: String, part: String) = assertTrue(text.contains(part.trimIndent()), "missing:\n$part\nin:\n$text")

  /**
   * Sets up a stale overlay, meaning a directory plus its .info file, and an unrelated directory,
   * then checks the web roots, the artifacts, the extracted overlay and the cleanup.
   */
  @Test
  fun `war module gets web roots, artifacts and its war overlay, and stale overlays go`() {
    val web = File(shop(), "shop-web")
    File(web, "overlays/old.lib-0.9").mkdirs()
    File(web, "overlays/old.lib-0.9.info").writeText("x")
    File(web, "overlays/keep").mkdirs()
    val result = importJavaee(web, repo)
    val out = printJavaee(result.storage)
    assertHas(out, "webRoots: file://$web/src/main/extra -> static ; file://$web/src/main/webapp -> / ; file://$web/overlays/com.acme.ui-1.0 -> /")
    assertHas(out, "configFileItems: web.xml = file://$web/src/main/webapp/WEB-INF/web.xml\n  sourceRoots: file://$web/src/main/java")
    assertHas(out, """
      artifact shop-web:war [war] -> $web/target
        archive shop.war
          artifact-ref shop-web:war exploded
      artifact shop-web:war exploded [exploded-war] -> $web/target/shop-web-1.0
        root
          dir WEB-INF
            dir classes
              module-output shop-web
            dir lib
              library project/Maven: org.apache.commons:commons-lang3:3.12.0
          dir META-INF
            file-copy $web/target/shop-web-1.0/META-INF/MANIFEST.MF
          facet-resources shop-web/Web""")
    // The order is asserted: old overlays are removed first, then settings are set up, then
    // overlays are extracted.
    assertEquals(listOf("RemoveOldOverlaysPostTask", "SetupAdditionalSettingsPostTask", "OverlayExtractingTask"), result.postTasks)
    val overlay = File(web, "overlays/com.acme.ui-1.0")
    assertTrue(File(overlay, "index.html").isFile && File(overlay, "WEB-INF/web.xml").isFile)
    // The overlay's META-INF is not extracted, while index.html and WEB-INF/web.xml are.
    assertFalse(File(overlay, "META-INF").exists())
    assertEquals(3, File(web, "overlays/com.acme.ui-1.0.info").readLines().size)
    assertFalse(File(web, "overlays/old.lib-0.9").exists() || File(web, "overlays/old.lib-0.9.info").exists())
    assertTrue(File(web, "overlays/keep").isDirectory)
    // A second import over the already extracted overlay lists no OverlayExtractingTask.
    assertEquals(listOf("RemoveOldOverlaysPostTask", "SetupAdditionalSettingsPostTask"), importJavaee(web, repo).postTasks)
  }

  @Test
  fun `ejb module gets its descriptor, artifacts and client artifacts without libraries`() {
    val ejb = File(shop(), "shop-ejb")
    // Adds the dependency g:lib:1 just after the parent element; the expected trees below have no
    // library entries.
    File(ejb, "pom.xml").edit("</parent>", "</parent><dependencies><dependency><groupId>g</groupId><artifactId>lib</artifactId><version>1</version></dependency></dependencies>")
    val out = printJavaee(importJavaee(ejb, repo).storage)
    assertHas(out, "configFileItems: ejb-jar.xml = file://$ejb/src/main/resources/META-INF/ejb-jar.xml\n  sourceRoots: file://$ejb/src/main/java")
    // Both the main and the "-client" artifacts are expected; in both cases the manifest is copied
    // from target/shop-ejb-1.0, without the client suffix.
    for (client in listOf("", "-client")) {
      assertHas(out, """
        artifact shop-ejb:ejb$client [ejb] -> $ejb/target
          archive shop-ejb-1.0$client.jar
            artifact-ref shop-ejb:ejb$client exploded""")
      assertHas(out, """
        artifact shop-ejb:ejb$client exploded [exploded-ejb] -> $ejb/target/shop-ejb-1.0$client
          root
            facet-resources shop-ejb/EJB
            dir META-INF
              file-copy $ejb/target/shop-ejb-1.0/META-INF/MANIFEST.MF
            module-output shop-ejb""")
    }
    File(ejb, "pom.xml").edit("<generateClient>true", "<generateClient>false")
    // With client generation turned off, the word "client" appears nowhere in the output.
    assertFalse(printJavaee(importJavaee(ejb, repo).storage).contains("client"))
  }

  @Test
  fun `ear module packs its modules and libraries, makes skinny wars and writes application xml once`() {
    val shop = shop()
    val ear = File(shop, "shop-ear")
    // listed before the war it packs: imported after it all the same
    File(shop, "pom.xml").edit("<module>shop-web</module>", "<module>shop-ear</module>")
    // The first edit puts shop-ear where shop-web was; this one replaces the last shop-ear entry,
    // the one before </modules>, with shop-web, so the two swap places.
    File(shop, "pom.xml").edit("<module>shop-ear</module>\n  </modules>", "<module>shop-web</module>\n  </modules>")
    val out = printJavaee(importJavaee(shop, repo).storage)
    assertHas(out, "JavaeeApplicationSettingsEntity JavaEE (shop-ear)\n  configFileItems: application.xml = file://$ear/target/application.xml")
    // Skinny war: WEB-INF/lib stays empty, the manifest comes from the skinny manifest under
    // target/temp, and commons-lang3 goes into the ear's lib directory under a name prefixed with
    // its group.
    assertHas(out, """
      artifact shop-ear:ear exploded [exploded-ear] -> $ear/target/shop-ear-1.0
        root
          facet-resources shop-ear/JavaEE
          dir META-INF
            file-copy $ear/target/shop-ear-1.0/META-INF/MANIFEST.MF
          archive com.acme-shop-web-1.0.war
            dir WEB-INF
              dir classes
                module-output shop-web
              dir lib
            dir META-INF
              file-copy $ear/target/temp/shop-web/META-INF/SKINNY_MANIFEST.MF -> MANIFEST.MF
            facet-resources shop-web/Web
          archive com.acme-shop-ejb-1.0.jar
            artifact-ref shop-ejb:ejb exploded
          dir lib
            file-copy $repo/org/apache/commons/commons-lang3/3.12.0/commons-lang3-3.12.0.jar -> org.apache.commons-commons-lang3-3.12.0.jar""")
    val xml = File(ear, "target/application.xml")
    assertHas(xml.readText(), """
      <module>
          <web>
            <web-uri>com.acme-shop-web-1.0.war</web-uri>
            <context-root>/shop</context-root>
          </web>
        </module>
        <module>
          <ejb>com.acme-shop-ejb-1.0.jar</ejb>
        </module>""")
    // After the timestamp is set to 1000, an unchanged timestamp after the next import shows that
    // application.xml was not rewritten.
    xml.setLastModified(1000)
    importJavaee(shop, repo)
    assertEquals(1000, xml.lastModified())
    // Points applicationXml at a file in the source tree; the import must leave that file's
    // content as written.
    File(ear, "pom.xml").edit("<skinnyWars>", "<applicationXml>src/application.xml</applicationXml><skinnyWars>")
    File(ear, "src/application.xml").apply { parentFile.mkdirs(); writeText("<application/>") }
    importJavaee(shop, repo)
    assertEquals("<application/>", File(ear, "src/application.xml").readText())
  }

  @Test
  fun `overlay extraction stops on cancel, reports a broken war and skips a missing one`() {
    val web = File(shop(), "shop-web")
    // A cancelled indicator makes the import throw ProcessCanceledException.
    assertThrows(ProcessCanceledException::class.java) { importJavaee(web, repo, EmptyProgressIndicator().apply { cancel() }) }
    // The repository is copied first so that breaking the war leaves the shared sample repository
    // intact.
    val brokenRepo = File(tmp.toFile(), "repo").also { repo.copyRecursively(it) }
    File(brokenRepo, "com/acme/ui/1.0/ui-1.0.war").writeText("no zip")
    // An import with a war that is not a zip completes without an exception and extracts nothing.
    importJavaee(web, brokenRepo)
    assertFalse(File(web, "overlays/com.acme.ui-1.0/index.html").exists())
    File(brokenRepo, "com/acme/ui/1.0/ui-1.0.war").delete()
    // With the war deleted, no extraction task is scheduled and no overlay appears in the output.
    val missing = importJavaee(web, brokenRepo)
    assertFalse("OverlayExtractingTask" in missing.postTasks)
    assertFalse(printJavaee(missing.storage).contains("overlays"))
  }

  @Test
  fun `app server settings service edits the artifacts after the import`() {
    AppServerWebFacetSettingsService.EP_NAME.registerExtension(object : AppServerWebFacetSettingsService() {
      override fun setupAdditionalSettings(project: Project, externalSystemId: String, artifactModel: ModifiableArtifactModel) {
        artifactModel.addArtifact("$externalSystemId server", WebArtifactUtil.getInstance().warArtifactType)
      }
    })
    val result = importJavaee(File(shop(), "shop-web"), repo)
    assertNotNull(ArtifactManager.getInstance(result.project).findArtifact("Maven server"))
  }

  @Test
  fun `app server integrations add their descriptors and the JBoss application descriptor`() {
    // Registers a JBoss integration with descriptor metadata for web and application facets,
    // writes jboss-web.xml into the webapp, and adds a jboss element to the ear pom.
    val jboss = AppServerIntegration("JBoss")
    AppServerIntegrationsManager.EP_NAME.registerExtension(AppServerIntegrationsManager(listOf(jboss)))
    DescriptorMetaDataRegistry.getInstance().register(WebFacet.ID, jboss, ConfigFileMetaData("jboss-web.xml", "WEB-INF"))
    DescriptorMetaDataRegistry.getInstance().register(JavaeeApplicationFacet.ID, jboss, ConfigFileMetaData("jboss-app.xml", "META-INF"))
    val shop = shop()
    File(shop, "shop-web/src/main/webapp/WEB-INF/jboss-web.xml").writeText("<jboss-web/>")
    File(shop, "shop-ear/pom.xml").edit("<skinnyWars>", "<jboss><version>5</version></jboss><skinnyWars>")
    val out = printJavaee(importJavaee(shop, repo).storage)
    assertHas(out, "web.xml = file://$shop/shop-web/src/main/webapp/WEB-INF/web.xml ; jboss-web.xml = file://$shop/shop-web/src/main/webapp/WEB-INF/jboss-web.xml")
    // The application descriptor and jboss-app.xml are both expected under the ear's target
    // directory.
    assertHas(out, "application.xml = file://$shop/shop-ear/target/application.xml ; jboss-app.xml = file://$shop/shop-ear/target/jboss-app.xml")
  }

  @Test
  fun `configurators apply by packaging in any case and detection is off only for excluded frameworks`() {
    // The packaging is written in upper case, "WAR", to show that packaging is matched regardless
    // of case.
    val pom = File(tmp.toFile(), "pom.xml").apply { writeText("<project><groupId>g</groupId><artifactId>a</artifactId><version>1</version><packaging>WAR</packaging></project>") }
    val project = MavenProject(pom, repo)
    // Only the first configurator applies to this war project.
    assertEquals(listOf(true, false, false), javaeeConfigurators().map { it.isApplicable(project) })
    val out = java.io.ByteArrayOutputStream()
    val stdout = System.out
    // Standard output is captured and restored in finally, even when the job throws.
    System.setOut(java.io.PrintStream(out))
    try { mavenJavaeeJobs.getValue("maven-javaee-detection")(listOf("web")) } finally { System.setOut(stdout) }
    // Takes the last word of each non-empty printed line, one answer per configurator.
    assertEquals(listOf("true", "false", "false"), out.toString().lines().filter { it.isNotEmpty() }.map { it.substringAfterLast(' ') })
  }

  @Test
  fun `file names follow the ear plugin's legacy mapping modes`() {
    // Builds the artifact org.x:a:1.0 with the given type and classifier and asks for its file
    // name under a mapping mode, with or without the group.
    fun name(mode: String?, group: Boolean, type: String = "jar", classifier: String? = null) =
      EjbFileNameMapping.generateFileName(MavenArtifact("org.x", "a", "1.0", type, classifier, "compile", repo), mode, group)
    // Worked cases: "full" with group turns dots into dashes (org-x-a-1.0.jar), "no-version" drops
    // the version, a null mode keeps it, "no-version-for-ejb" drops it only for type ejb, and a
    // classifier is appended after the version.
    assertEquals(listOf("org-x-a-1.0.jar", "a.jar", "org.x-a.jar", "a-1.0.jar", "org.x-a-1.0.jar", "a.jar", "a-1.0.jar", "a-1.0-tests.jar"),
                 listOf(name("full", true), name("no-version", false), name("no-version", true), name(null, false), name("standard", true),
                        name("no-version-for-ejb", false, "ejb"), name("no-version-for-ejb", false), name(null, false, classifier = "tests")))
  }

  @Test
  fun `resource updates build the maven resource targets`() {
    // Expects exactly two target type ids, production before test.
    assertEquals(listOf("maven-resources-production", "maven-resources-test"),
                 MavenUpdateResourcesBuildContributor().resourceTargetTypes.map { it.typeId })
  }
}
