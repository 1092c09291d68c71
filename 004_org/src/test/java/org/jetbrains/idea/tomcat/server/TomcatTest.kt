/*
 * Checks how the Tomcat support contributor chooses the URL to open, and how WSL_REGEX splits a
 * WSL share path. urlToOpen wraps the deployments and the server's base URL in a setup subject. It
 * runs setup on that subject with a fresh local model, then reads back the URL that setup stored
 * on the subject.
 */
package org.jetbrains.idea.tomcat.server

import com.intellij.javaee.appServers.deployment.DeploymentModel
import com.intellij.javaee.appServers.supportProvider.AppServerSupportContributor.SetupSubject
import org.jetbrains.idea.tomcat.TomcatDeploymentModelBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class TomcatTest {
  private fun urlToOpen(vararg deployments: DeploymentModel): String? {
    // The subject must be read only after setup runs, because setup is what fills in urlToOpen.
    val subject = SetupSubject({ deployments.toList() }, "http://localhost:8080")
    object : TomcatSupportContributor() {}.setup(TomcatLocalModel(), subject)
    return subject.urlToOpen
  }

  @Test
  fun `the first deployment's context is opened, else the server default`() {
    // The base URL gets the first deployment's context appended, "/shop" here, and the second,
    // non-Tomcat deployment is never looked at. With no deployments, "/" is appended instead.
    assertEquals("http://localhost:8080/shop", urlToOpen(TomcatDeploymentModelBase("/shop"), object : DeploymentModel {}))
    assertEquals("http://localhost:8080/", urlToOpen())
  }

  @Test
  fun `a first deployment that is not Tomcat's fails`() {
    // Only the first deployment is cast to a Tomcat model, so a plain model in first place throws
    // even though a Tomcat one follows it.
    assertThrows(ClassCastException::class.java) { urlToOpen(object : DeploymentModel {}, TomcatDeploymentModelBase("/shop")) }
  }

  @Test
  fun `a WSL path needs a backslash after the distribution`() {
    // With the whole match dropped, the groups are the share prefix with the distribution and the
    // distribution name alone. Without a backslash and a path after the distribution there is no
    // match.
    assertEquals(listOf("""\\wsl$\Ubuntu""", "Ubuntu"), WSL_REGEX.matchEntire("""\\wsl$\Ubuntu\opt\tomcat""")!!.groupValues.drop(1))
    assertNull(WSL_REGEX.matchEntire("""\\wsl$\Ubuntu"""))
  }
}
