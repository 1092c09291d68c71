// Stand-in for the host IDE's read action for coroutines: no indexing happens here, so it runs at once.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

suspend fun <T> smartReadAction(project: Project, action: () -> T): T = action()
