package org.jetbrains.jps.jpa.model

import org.jetbrains.jps.javaee.model.JpsJavaeeExtension

/**
 * The JPA facet data of a module: its configuration files (persistence.xml, orm.xml) and where
 * they go in an artifact.
 */
interface JpsJpaModuleExtension : JpsJavaeeExtension
