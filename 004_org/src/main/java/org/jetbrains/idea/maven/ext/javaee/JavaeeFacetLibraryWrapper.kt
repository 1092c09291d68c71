package org.jetbrains.idea.maven.ext.javaee

import com.intellij.packaging.elements.PackagingElement

/** A resolved library of a dependency: its class root urls and its layout elements. */
interface JavaeeFacetLibraryWrapper {
  val libraryUrls: Array<String>

  fun createLibraryElements(): List<PackagingElement<*>>
}
