// Stand-in for the host IDE's marker of blocking work inside a coroutine: runs the action.
package com.intellij.openapi.progress

fun <T> blockingContext(action: () -> T): T = action()
