package org.jetbrains.security.toolwindow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.security.package_.Package

/** The dependency view published under DEPENDENCY_VIEW_HOLDER: the "show safe" switch, the selection, and a rebuild request. */
interface ProjectDependencyView {
    val showSafeCheckbox: MutableStateFlow<Boolean>
    val selectedPackage: StateFlow<Package?>
    fun vulnerabilityUpdate()
}
