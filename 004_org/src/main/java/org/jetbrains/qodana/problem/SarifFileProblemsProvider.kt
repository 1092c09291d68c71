package org.jetbrains.qodana.problem

import com.intellij.analysis.problemsView.ProblemsProvider
import com.intellij.openapi.project.Project

/**
 * Provides the highlighted report's problems to the problems view.
 */
class SarifFileProblemsProvider(override val project: Project) : ProblemsProvider
