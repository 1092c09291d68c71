package org.jetbrains.plugins.scss.psi

import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.tree.IElementType

/** The base of the composite Sass and SCSS elements. */
open class SassScssElementImpl(type: IElementType) : CompositePsiElement(type), SassScssElement
