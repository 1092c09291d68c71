// Stand-in for the host IDE's dependency as declared in a build file.
package com.intellij.buildsystem.model

import com.intellij.buildsystem.model.unified.UnifiedCoordinates
import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.psi.PsiElement

class DeclaredDependency(val unifiedDependency: UnifiedDependency, val psiElement: PsiElement?) {
    val coordinates: UnifiedCoordinates get() = unifiedDependency.coordinates
}
