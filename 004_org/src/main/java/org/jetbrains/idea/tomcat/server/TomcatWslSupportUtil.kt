/*
 * String constants and a regex for WSL UNC paths and shell command text.
 */
package org.jetbrains.idea.tomcat.server

private val WSL_PREFIX = "\\\\wsl\$"
private val EXEC = "--exec /bin/sh -c"
private val SERVER_INFO_CMD = "getServerInfo"
private val SEARCH_FOR_CLASSES_CMD = "searchForClasses"
/**
 * Group 2 captures the distribution name, so \\wsl$\Ubuntu\opt yields Ubuntu; a backslash must
 * follow the name for a match.
 */
internal val WSL_REGEX = """(\\\\wsl\$\\([^\\]+))\\.*""".toRegex()
