// Stand-in for the host IDE's properties of a library kind.
package com.intellij.openapi.roots.libraries;

public abstract class LibraryProperties<T> {
}
