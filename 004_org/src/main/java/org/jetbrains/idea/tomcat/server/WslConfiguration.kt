/*
 * Pairs a WSL executable path with a distribution name; as a data class, equality compares both
 * values.
 */
package org.jetbrains.idea.tomcat.server

data class WslConfiguration(val wslExePath: String, val distribution: String)
