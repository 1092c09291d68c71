/*
 * Wraps an IntelliJ platform Module as a mutable module model, passing null as the base class's
 * third argument.
 */
package org.jetbrains.security.model.impl

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class IJModuleModel(id: String, override val platformModule: Module, project: Project)
    : MutableModuleModel(id, platformModule, null, project)
