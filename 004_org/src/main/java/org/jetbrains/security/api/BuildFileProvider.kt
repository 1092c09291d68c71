/*
 * Defines the extension-point contract for build systems. Each implementation says whether it
 * handles a given file or module, reports the packages imported and declared there, and edits
 * declarations by changing a package's version or adding a package. Implementations are discovered
 * through EP_NAME.
 */
package org.jetbrains.security.api

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiFile
import org.jetbrains.security.package_.Package

interface BuildFileProvider {

    fun supports(file: PsiFile): Boolean

    fun importedPackages(file: PsiFile): List<Package>

    fun importedPackages(module: Module): List<Package>

    fun declaredPackages(file: PsiFile): List<PackageDeclaration>

    fun declaredPackages(module: Module): List<PackageDeclaration>

    fun updatePackageDeclaration(file: PsiFile, pkg: Package, version: String)

    fun updatePackageDeclaration(module: Module, pkg: Package, version: String)

    fun declarePackage(file: PsiFile, pkg: Package)

    fun declarePackage(module: Module, pkg: Package)

    fun supports(module: Module): Boolean

    fun getRoots(file: PsiFile, pkgs: List<Package>): Map<Package, List<Package>>

    companion object {
        // Implementations register under this extension-point id in plugin configuration.
        val EP_NAME = ExtensionPointName.create<BuildFileProvider>("org.jetbrains.security.buildFileProvider")
    }
}
