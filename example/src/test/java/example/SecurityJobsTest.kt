/*
 * Tests run named security jobs from the `securityJobs` map and check what they print, or call the
 * vulnerability repository client, the package checker, the package service, the Groovy fix and
 * the graph and notation helpers directly. `run` swaps System.out for a buffer, so each job's
 * report comes back as one string that `assertHas` searches for expected fragments. Tests that
 * need a database start a local vulnerability server from the sample JSON and stop it in a finally
 * block. Shared state (System.out, the registry flag) is restored in finally, so a failing test
 * does not leak it into later tests.
 */
package example

import com.intellij.openapi.externalSystem.model.project.dependencies.ArtifactDependencyNode
import com.intellij.openapi.externalSystem.model.project.dependencies.ComponentDependencies
import com.intellij.openapi.externalSystem.model.project.dependencies.DependencyScopeNode
import com.intellij.openapi.externalSystem.model.project.dependencies.ProjectDependencies
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiManager
import org.jetbrains.plugins.groovy.lang.psi.api.statements.arguments.GrArgumentList
import org.jetbrains.plugins.groovy.lang.psi.api.statements.arguments.GrNamedArgument
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression
import org.jetbrains.plugins.groovy.lang.psi.impl.statements.expressions.literals.GrStringImpl
import org.jetbrains.security.extension.gradle.workaround.GradleGroovyVulnerablePackageFix
import io.ktor.client.plugins.ClientRequestException
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.jetbrains.security.ClientData
import org.jetbrains.security.RemoteConfig
import org.jetbrains.security.ResourceUrl
import org.jetbrains.security.VulnerabilitiesRepositoryServer
import org.jetbrains.security.createPackage
import org.jetbrains.security.exceptions.AnalysisException
import org.jetbrains.security.extension.gradle.workaround.packageFromDependencyNotation
import org.jetbrains.security.extension.gradle.workaround.patchDependencyNotation
import org.jetbrains.security.problems.vulnerabilities.Severity
import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import org.jetbrains.security.rootDependencies
import org.jetbrains.security.service.PackageChecker
import org.jetbrains.security.service.PackageService
import org.jetbrains.security.service.Safe
import org.jetbrains.security.service.Unchecked
import org.jetbrains.security.service.Vulnerable
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import vulnerabilitydb.LocalVulnerabilityServer

class SecurityJobsTest {
  /**
   * JUnit injects a fresh temporary directory before each test; it holds the written build files,
   * the notes file and the empty database JSON.
   */
  @TempDir
  lateinit var tmp: Path
  /**
   * Relative path, so the tests must run with the working directory where the samples folder sits.
   */
  private val samples = "samples/security"
  private val data = "$samples/vulnerabilities.json"
  /**
   * Coordinates in group:artifact:version form, used throughout as the package the sample database
   * marks vulnerable.
   */
  private val log4j = "org.apache.logging.log4j:log4j-core:2.14.1"

  /**
   * Looks the job up with getValue, which throws NoSuchElementException for an unknown name,
   * passes the arguments as a list and returns everything the job printed.
   */
  private fun run(job: String, vararg args: String): String {
    val out = ByteArrayOutputStream()
    val old = System.out
    // Autoflush makes each println reach the buffer as it is written.
    System.setOut(PrintStream(out, true))
    try {
      securityJobs.getValue(job)(args.toList())
    } finally {
      System.setOut(old)
    }
    return out.toString()
  }

  /**
   * Substring check per fragment; the first missing one fails with both the fragment and the whole
   * output in the message.
   */
  private fun assertHas(text: String, vararg parts: String) = parts.forEach { assertTrue(it in text, "missing: $it\nin:\n$text") }

  @Test
  fun `the global inspection reports each vulnerable package with its fix, and the fixes edit the declarations`() {
    // Arguments in order: the database JSON, the Maven build file, then the resolved dependency
    // tree.
    val out = run("security-inspect", data, "$samples/app/pom.xml", "$samples/app/dependency-tree.txt")
    assertHas(out, "jackson-databind:2.9.8 is vulnerable", "fix: Declare com.fasterxml.jackson.core:jackson-databind:2.9.9.1",
              "commons-collections:3.2.1 is vulnerable", "fix: none", "fix: Upgrade $log4j to 2.17.1",
              "declared after the fixes:\n  org.apache.logging.log4j:log4j-core:2.17.1\n  org.springframework:spring-web\n  com.fasterxml.jackson.core:jackson-databind:2.9.9.1\n",
              "vulnerability.package.checker:globalResult=3")
    // gson may be listed among the declarations but must not appear in the report part before
    // them, since it is not vulnerable.
    assertFalse("gson" in out.substringBefore("declared after"))
  }

  @Test
  fun `the background check marks each project library vulnerable or safe`() {
    val out = run("security-status", data, "Maven: $log4j", "Gradle: com.google.code.gson:gson:2.10.1")
    // Library names carry the build-system prefix ("Maven: ", "Gradle: ") that project libraries
    // have.
    assertHas(out, "$log4j: Vulnerable Critical 10.0 [CVE-2021-44228]", "com.google.code.gson:gson:2.10.1: Safe")
  }

  @Test
  fun `the on-demand check returns the vulnerable packages only`() {
    val out = run("security-check", data, log4j, "com.google.code.gson:gson:2.10.1", "commons-collections:commons-collections:3.2.1")
    assertHas(out, "checker enabled: true", "$log4j: [CVE-2021-44228 10.0 Remote code execution via JNDI lookup]; safe version: 2.17.1",
              "commons-collections:commons-collections:3.2.1: [CVE-2015-7501 9.8 Unsafe deserialization in InvokerTransformer]; safe version: none")
    // Safe packages are left out of the result, so gson must not appear at all.
    assertFalse("gson" in out)
  }

  @Test
  fun `a false positive reaches the database`() {
    assertHas(run("security-report-fp", data, log4j, "CVE-2021-44228"), "[$log4j CVE-2021-44228]")
  }

  @Test
  fun `a use of a vulnerable library class is reported, other classes are not`() {
    val out = run("security-api-usage", data, "$samples/app/App.java", "Maven: $log4j",
                  "org.apache.logging.log4j.core.lookup.JndiLookup", "org.apache.logging.log4j.core.Logger")
    assertHas(out, "JndiLookup: vulnerable=true", "Logger: vulnerable=false",
              "problem in App.java: Vulnerable API usage | CVE-2021-44228 Remote code execution via JNDI lookup")
    // Exactly one problem line: the use of Logger, a class not marked vulnerable, must not add a
    // second.
    assertEquals(1, out.lines().count { it.startsWith("problem") })
  }

  @Test
  fun `the Maven build file gives imported, declared and root packages, and its model navigates to declarations`() {
    val out = run("security-maven", "$samples/app/pom.xml", "$samples/app/dependency-tree.txt")
    assertHas(out, "build file: true", "declared in the module: [$log4j, org.springframework:spring-web:5.0.0]",
              "declared in the file: [$log4j @ <dependency> org.apache.logging.log4j:log4j-core]",
              "com.fasterxml.jackson.core:jackson-core:2.9.8 <- [org.springframework:spring-web:5.0.0]",
              "org.apache.logging.log4j:log4j-api:2.14.1 <- [$log4j]",
              "com.example:app:1.0:\n  $log4j\n    org.apache.logging.log4j:log4j-api:2.14.1\n",
              "navigate -> <dependency> org.apache.logging.log4j:log4j-core in pom.xml", "open ")
  }

  @Test
  fun `the Gradle provider reads the imported module and the update patches the declaration literal`() {
    val buildFile = File(tmp.toFile(), "build.gradle")
    // Appends a dependency with no version, which the expected output shows left as it is after
    // the update.
    buildFile.writeText(File("$samples/gradle/build.gradle").readText() + "dependencies {\n    implementation 'com.example:unversioned'\n}\n")
    // The last argument is "coordinates=new version" for the declaration to patch.
    val out = run("security-gradle", buildFile.path, "$samples/gradle/dependencies.txt", "$log4j=2.17.1")
    assertHas(out, "demo.app.main: Gradle module=true, build file=true", "imported: [$log4j, org.apache.logging.log4j:log4j-api:2.14.1]",
              "declared: [$log4j, junit:junit:4.13.2]", "brought in by: [org.apache.logging.log4j:log4j-api:2.14.1 <- [$log4j]]",
              "declarations after the update: [org.apache.logging.log4j:log4j-core:2.17.1, junit:junit:4.13.2, com.example:unversioned]")
  }

  @Test
  fun `plain modules and project libraries get their models, and each dependency navigates`() {
    // "core=..." puts the library in module core; the other names are project libraries, and the
    // Ivy one must produce nothing.
    val out = run("security-model", "core=Maven: com.google.code.gson:gson:2.10.1", "Gradle: org.slf4j:slf4j-api:1.7.36", "Ivy: a:b:c")
    assertHas(out, "All libs from demo:\n  org.slf4j:slf4j-api:1.7.36\nopen settings of library Gradle: org.slf4j:slf4j-api:1.7.36",
              "core IJ module:\n  com.google.code.gson:gson:2.10.1\nnavigate -> library Maven: com.google.code.gson:gson:2.10.1 of module core")
    assertFalse("a:b:c" in out)
  }

  @Test
  fun `library names give packages for Maven and Gradle only, else the repository coordinates`() {
    // The trailing space in the first name must not reach the package, as the expected
    // "org.foo:bar:1.0\n" shows; "Maven: g:a" lacks a version and "lib" lacks a prefix, so neither
    // gives a package.
    val out = run("security-package", "Maven: org.foo:bar:1.0 ", "Ivy: a:b:c", "junit=junit:junit:4.13.2", "Maven: g:a", "lib")
    assertHas(out, "org.foo:bar:1.0\n", "Ivy: a:b:c: no package", "junit: junit:junit:4.13.2", "Maven: g:a: no package", "lib: no package")
  }

  @Test
  fun `the database URL set in config is used and registry flags read false by default`() {
    // The configured URL must be reported as the database in use, with the built-in default shown
    // alongside.
    assertHas(run("security-config", "http://127.0.0.1:1"), "database: http://127.0.0.1:1 (default https://vulnerability-search.example",
              "find usages: false, report false positives: false, account: false")
  }

  @Test
  fun `an unreachable or failing database throws AnalysisException, a refused report ClientRequestException`() {
    // Port 0 lets the OS pick a free port; closing the socket at once leaves that port with
    // nothing listening, so the request fails to connect.
    val port = ServerSocket(0).use { it.localPort }
    val closed = VulnerabilitiesRepositoryServer(ResourceUrl("http://127.0.0.1:$port", LocalDateTime.now()), "/api/v3/vulnerabilities/cx", ClientData(null, "d", 0))
    assertThrows(AnalysisException::class.java) { runBlocking { closed.getVulnerabilities(listOf(pkg(log4j))) } }
    val server = startVulnerabilityDb(data)
    try {
      val repository = VulnerabilitiesRepositoryServer(ResourceUrl(server.url(), LocalDateTime.now()), "/api/v3/vulnerabilities/cx", ClientData(null, "d", 0))
      // An empty package list gives an empty result without contacting the server, as the request
      // count of 0 checks.
      assertEquals(emptyList<Any>(), runBlocking { repository.getVulnerabilities(emptyList()) })
      assertEquals(0, server.requests.size)
      server.failNext(500)
      // A 500 reply to a query surfaces as AnalysisException.
      assertThrows(AnalysisException::class.java) { runBlocking { repository.getVulnerabilities(listOf(pkg(log4j))) } }
      server.failNext(400)
      // A 400 reply to a false-positive report surfaces as Ktor's ClientRequestException, the
      // exception Ktor uses for 4xx responses.
      assertThrows(ClientRequestException::class.java) { runBlocking { repository.reportFalsePositive(pkg(log4j), Vulnerability("CVE-1", "", 1f, "", null)) } }
    } finally {
      server.stop()
    }
  }

  @Test
  fun `a failed background check keeps the statuses found before, and one older than the refresh time is checked again`() {
    val server = startVulnerabilityDb(data)
    var fixedServer: LocalVulnerabilityServer? = null
    try {
      val project = securityProject(tmp.toFile())
      val table = LibraryTablesRegistrar.getInstance().getLibraryTable(project)
      val log4jPackage = createPackage(table.createLibrary("Maven: $log4j"))!!
      val checker = PackageChecker.getInstance(project)
      // The lambda yields null until the background check has marked log4j Vulnerable.
      assertTrue(waitFor { checker.packageStatus(log4jPackage) as? Vulnerable } != null)
      server.failNext(500)
      val gson = createPackage(table.createLibrary("Maven: com.google.code.gson:gson:2.10.1"))!!
      // Adding gson starts a second request, which fails; this waits until the server has seen at
      // least two requests.
      waitFor { server.requests.takeIf { it.size >= 2 } }
      // Gives the checker time to handle the failed reply before the statuses are read.
      Thread.sleep(200)
      assertTrue(checker.packageStatus(log4jPackage) is Vulnerable)
      // The failure keeps log4j's earlier Vulnerable status and leaves gson Unchecked rather than
      // Safe.
      assertTrue(checker.packageStatus(gson) is Unchecked)
      // Sets the private refreshTime to 1 by reflection, so a status found even moments earlier
      // counts as older than the refresh time.
      PackageChecker::class.java.getDeclaredField("refreshTime").apply { isAccessible = true }.setLong(checker, 1)
      // A second database with an empty list, in which no package is vulnerable.
      fixedServer = startVulnerabilityDb(Files.writeString(tmp.resolve("fixed.json"), "[]").toString())
      // The expiry a day ahead keeps this URL in use for the rest of the test.
      RemoteConfig.setDbUrl(ResourceUrl(fixedServer.url(), LocalDateTime.now().plusDays(1)))
      // Lets log4j's status age past the tiny refresh time before the next check starts.
      Thread.sleep(10)
      // A new library starts a check; log4j, now stale, is checked again against the empty
      // database and turns Safe.
      table.createLibrary("Maven: org.yaml:snakeyaml:1.33")
      assertTrue(waitFor { checker.packageStatus(log4jPackage) as? Safe } != null)
    } finally {
      server.stop()
      fixedServer?.stop()
    }
  }

  @Test
  fun `with account sign-in required and nobody signed in the checker is off`() {
    val server = startVulnerabilityDb(data)
    // Requires account sign-in; the flag is reset in finally because the registry is shared by all
    // tests.
    Registry.get("jetbrains.security.package-checker.useJba").setValue(true)
    try {
      val checker = PackageChecker.getInstance(securityProject(tmp.toFile()))
      assertFalse(checker.isEnabled())
      assertEquals(emptyList<Any>(), checker.getVulnerabilities(listOf(pkg(log4j))))
      // A disabled checker answers with an empty list and sends no request at all.
      assertTrue(server.requests.isEmpty())
    } finally {
      Registry.get("jetbrains.security.package-checker.useJba").setValue(false)
      server.stop()
    }
  }

  @Test
  fun `a file no provider manages is refused`() {
    val notes = File(tmp.toFile(), "notes.txt").apply { writeText("notes") }
    val project = securityProject(tmp.toFile())
    val psi = PsiManager.getInstance(project).findFile(com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(notes)!!)!!
    assertFalse(PackageService.getInstance(project).isBuildFile(psi))
    // The error message names the refused file.
    assertEquals("Unmanaged file: notes.txt", assertThrows(IllegalStateException::class.java) { PackageService.getInstance(project).importedDependencies(psi) }.message)
  }

  @Test
  fun `the Groovy fix rewrites a GString whole and only the version of named arguments`() {
    val replaced = mutableListOf<String>()
    // The registered manipulator records the replacement text and returns the element unchanged,
    // so each doFix leaves one entry in replaced.
    ElementManipulators.register(GrExpression::class.java) { e, text -> e.also { replaced += text } }
    val fix = GradleGroovyVulnerablePackageFix(pkg("g:a:2.0"))
    // A GString gets the whole quoted notation.
    fix.doFix(object : GrStringImpl() {})
    val version = object : GrExpression {}
    // Named arguments get only the value of "version" replaced.
    fix.doFix(object : GrArgumentList {
      override fun findNamedArgument(label: String) = if (label != "version") null else object : GrNamedArgument {
        override fun getExpression() = version
      }
    })
    // Without a "version" argument nothing is replaced, so the expected list has two entries, not
    // three.
    fix.doFix(object : GrArgumentList {
      override fun findNamedArgument(label: String): GrNamedArgument? = null
    })
    assertEquals(listOf("\"g:a:2.0\"", "'2.0'"), replaced)
  }

  @Test
  fun `severity bands, graph inversion and Gradle notations`() {
    // Band edges are inclusive lower bounds: 9.0 is Critical, 7.0 High, 4.0 Medium, and 3.9 and 0
    // fall to Low.
    assertEquals(listOf(Severity.Type.Critical, Severity.Type.High, Severity.Type.Medium, Severity.Type.Low, Severity.Type.Low),
                 listOf(9.0f, 7.0f, 4.0f, 3.9f, 0f).map { Severity.fromScore(it).type })
    val c = ArtifactDependencyNode("g", "c", "1")
    // Graph a -> b -> c and d -> c, with a and d as the roots.
    val graph = ProjectDependencies(listOf(ComponentDependencies("main", DependencyScopeNode(listOf(
      ArtifactDependencyNode("g", "a", "1", listOf(ArtifactDependencyNode("g", "b", "1", listOf(c)))),
      ArtifactDependencyNode("g", "d", "1", listOf(c)))))))
    // Each transitive package maps to the roots that bring it in: b only through a, c through both
    // a and d; the roots themselves are not keys.
    assertEquals(mapOf("g:b:1" to listOf("g:a:1"), "g:c:1" to listOf("g:a:1", "g:d:1")),
                 rootDependencies(graph).map { (k, v) -> k.coordinates to v.map { it.coordinates } }.toMap())
    // A fourth, classifier part is dropped from the coordinates.
    assertEquals("g:a:1.0", packageFromDependencyNotation("g:a:1.0:jdk8")?.coordinates)
    // Without a version there is no package.
    assertNull(packageFromDependencyNotation("g:a"))
    // A notation that cannot be parsed comes back unchanged.
    assertEquals("bad", patchDependencyNotation("bad", "2.0"))
  }
}
