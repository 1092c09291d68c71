/*
 * Checks that a JPA descriptors packaging element expands to one file-copy element per descriptor
 * recorded in its module's JPA extension. module() builds a minimal module whose container holds
 * child elements, and the test stores the extension there under its role. The element reaches the
 * module through a module reference, and its copy keeps that same reference, so both expand to the
 * same files.
 */
package org.jetbrains.jps.jpa.model.impl

import org.jetbrains.jps.javaee.model.JpsJavaeeExtension.Descriptor
import org.jetbrains.jps.model.JpsElementContainer
import org.jetbrains.jps.model.artifact.elements.JpsFileCopyPackagingElement
import org.jetbrains.jps.model.module.JpsModule
import org.jetbrains.jps.model.module.JpsModuleReference
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class JpsJpaDescriptorsPackagingElementImplTest {
  /**
   * Each call makes a new module with its own empty container, so it has no JPA extension until
   * setChild adds one.
   */
  private fun module() = object : JpsModule {
    private val container = JpsElementContainer()
    override fun getName() = "m"
    override fun getContainer() = container
  }

  @Test
  fun `the element stands for the module's JPA descriptors, and its copy for the same module`() {
    val module = module()
    module.container.setChild(JpsJpaModuleExtensionImpl.ROLE, JpsJpaModuleExtensionImpl(listOf(Descriptor("/p/src/META-INF/persistence.xml", "META-INF"))))
    val element = JpsJpaDescriptorsPackagingElementImpl(JpsModuleReference { module })
    // Each descriptor's path becomes the copied file, and its directory becomes the copy's output
    // directory.
    assertEquals(listOf(JpsFileCopyPackagingElement("/p/src/META-INF/persistence.xml", "META-INF")), element.substitution)
    assertSame(element.moduleReference, element.createElementCopy().moduleReference)
    assertEquals(element.substitution, element.createElementCopy().substitution)
  }

  @Test
  fun `a missing module or JPA facet gives nothing`() {
    // A reference that resolves to null and a module with nothing stored under ROLE both give an
    // empty list rather than failing.
    assertEquals(emptyList<Any>(), JpsJpaDescriptorsPackagingElementImpl(JpsModuleReference { null }).substitution)
    val module = module()
    assertEquals(emptyList<Any>(), JpsJpaDescriptorsPackagingElementImpl(JpsModuleReference { module }).substitution)
  }
}
