/*
 * Holds the JPA descriptors of one module as a JPS extension and names the child role it is stored
 * under.
 */
package org.jetbrains.jps.jpa.model.impl

import org.jetbrains.jps.javaee.model.JpsJavaeeExtension
import org.jetbrains.jps.jpa.model.JpsJpaModuleExtension
import org.jetbrains.jps.model.JpsElementChildRole
import org.jetbrains.jps.model.ex.JpsElementChildRoleBase

/**
 * Stored in a module's container under [ROLE].
 */
class JpsJpaModuleExtensionImpl(private val descriptors: List<JpsJavaeeExtension.Descriptor>) : JpsJpaModuleExtension {
  /**
   * Returns the list given at construction, without copying it.
   */
  override fun getDescriptors(): List<JpsJavaeeExtension.Descriptor> = descriptors

  companion object {
    @JvmField
    val ROLE: JpsElementChildRole<JpsJpaModuleExtension> = JpsElementChildRoleBase.create("jpa")
  }
}
