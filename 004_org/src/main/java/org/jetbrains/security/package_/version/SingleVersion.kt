/*
 * Wraps a version string; toString yields the bare string, so templates print it.
 */
package org.jetbrains.security.package_.version

data class SingleVersion(val value: String) {
    override fun toString(): String = value
}
