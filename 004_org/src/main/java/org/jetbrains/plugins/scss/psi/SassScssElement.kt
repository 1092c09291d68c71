package org.jetbrains.plugins.scss.psi

import com.intellij.psi.PsiElement

/** A PSI element of a Sass or SCSS file. */
interface SassScssElement : PsiElement
