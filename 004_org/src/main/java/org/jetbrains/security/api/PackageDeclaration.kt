/*
 * Pairs a package with the PSI element declaring it, when one exists.
 */
package org.jetbrains.security.api

import com.intellij.psi.PsiElement
import org.jetbrains.security.package_.Package

data class PackageDeclaration(
    val pkg: Package,
    val psiElement: PsiElement?,
)
