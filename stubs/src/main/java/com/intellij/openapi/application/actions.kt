// Stand-in for the host IDE's suspending write action: runs the action at once.
package com.intellij.openapi.application

suspend fun <T> writeAction(action: () -> T): T = action()
