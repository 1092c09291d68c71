package org.jetbrains.plugins.sass

import com.intellij.lang.Language

/** Sass in its indented syntax. */
object SASSLanguage : Language("SASS")
