// Stand-in for the host IDE's coroutine context of a UI executor: the Swing dispatcher, with no Job.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.AppUIExecutor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing

fun AppUIExecutor.coroutineDispatchingContext(): CoroutineContext = Dispatchers.Swing
