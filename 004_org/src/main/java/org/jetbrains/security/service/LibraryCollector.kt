/*
 * Adds each visited library to the given list; add's result tells the caller whether processing
 * continues.
 */
package org.jetbrains.security.service

import com.intellij.openapi.roots.libraries.Library
import com.intellij.util.Processor

internal class LibraryCollector<T : Any>(val libraries: MutableList<in Library>) : Processor<Library> {
    override fun process(lib: Library): Boolean {
        return libraries.add(lib)
    }
}
