/*
 * Checks the Less, Sass and SCSS file element types, how the include provider resolves @import,
 * @use and @forward paths, and the @forward rule's prefix and target files. Files are written into
 * a JUnit temp directory. includes() wraps one of them as file content and returns the include
 * paths, written relative to the importing file. forwardRule builds a rule node from tokens,
 * choosing each leaf's element type from the token's form.
 */
package org.jetbrains.plugins.scss

import com.intellij.lang.Language
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.TokenType
import com.intellij.psi.css.CssString
import com.intellij.psi.css.impl.CssElementTypes
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IStubFileElementType
import com.intellij.util.indexing.FileContent
import java.io.File
import org.jetbrains.plugins.less.psi.LessFileElementType
import org.jetbrains.plugins.sass.include.SassScssFileIncludeProvider
import org.jetbrains.plugins.scss.psi.SassScssFileElementType
import org.jetbrains.plugins.scss.psi.SassScssForwardAtRuleImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SassScssTest {
  @TempDir
  lateinit var dir: File

  @Test
  fun `file element types`() {
    val types = listOf(LessFileElementType.LESS_FILE, SassScssFileElementType.SASS_FILE, SassScssFileElementType.SCSS_FILE)
      .map { it as IStubFileElementType }
    // Pins each type's external id and stub version: Sass and SCSS share 31, Less has 33, so
    // changing a version breaks this assertion.
    assertEquals(listOf("less.file" to 33, "SASS.file" to 31, "SCSS.file" to 31), types.map { it.externalId to it.stubVersion })
    assertEquals("FILE:SASS", types[1].debugName)
  }

  private fun write(path: String, text: String = "") = File(dir, path).apply { parentFile.mkdirs(); writeText(text) }

  /**
   * The text is read from disk on each call, so files deleted between calls are seen.
   */
  private fun includes(path: String): List<String> {
    val file = LocalFileSystem.getInstance().findFileByIoFile(File(dir, path))!!
    val content = object : FileContent {
      override fun getFile(): VirtualFile = file
      override fun getContentAsText(): CharSequence = File(dir, path).readText()
    }
    return SassScssFileIncludeProvider().getIncludeInfos(content).map { it.path }
  }

  @Test
  fun `imports resolve to partials, files as written and sass after scss, relative to the importer`() {
    // "missing" has no file and is left out, while "theme.SCSS" already has an extension and
    // resolves as written.
    write("main.scss", """@import "lib/mixins"; @use "variables"; @forward "src/list" as list-*; @import "missing"; @import "theme.SCSS";""")
    listOf("lib/_mixins.scss", "_variables.scss", "src/_list.scss", "theme.SCSS", "z/_c.sass", "z/c.scss").forEach { write(it) }
    write("sub/a.scss", """@import "../lib/mixins", "../z/c";""")
    write("x/y/b.sass", "@import ../../z/c\n")
    // "lib/mixins" resolves to the partial lib/_mixins.scss and "variables" to _variables.scss,
    // and the @forward path counts as an include too.
    assertEquals(listOf("lib/_mixins.scss", "_variables.scss", "src/_list.scss", "theme.SCSS"), includes("main.scss"))
    // One @import can list several paths. Paths are relative to the importer's directory, and with
    // both z/_c.sass and z/c.scss present, c.scss is the one picked.
    assertEquals(listOf("../lib/_mixins.scss", "../z/c.scss"), includes("sub/a.scss"))
    File(dir, "z/c.scss").delete()
    // With c.scss gone, the unquoted import in indented syntax, two levels up, falls back to the
    // Sass partial.
    assertEquals(listOf("../../z/_c.sass"), includes("x/y/b.sass"))
    assertFalse(SassScssFileIncludeProvider().acceptFile(LocalFileSystem.getInstance().findFileByIoFile(write("x.css"))!!))
  }

  private fun forwardRule(vararg tokens: String, file: PsiFile? = null) = SassScssForwardAtRuleImpl().apply {
    // Blank tokens become whitespace, and quoted ones become CSS strings whose value drops the
    // quotes and whose containing file is the given file. "*" becomes an asterisk and a token
    // starting with a letter becomes an identifier. Anything else, such as "@forward" and ";",
    // gets a generic type.
    for (token in tokens) addChild(when {
      token.isBlank() -> LeafPsiElement(TokenType.WHITE_SPACE, token)
      token.startsWith('"') -> object : LeafPsiElement(CssElementTypes.CSS_STRING, token), CssString {
        override fun getValue() = token.trim('"')
        override fun getContainingFile() = file
      }
      token == "*" -> LeafPsiElement(CssElementTypes.CSS_ASTERISK, token)
      token[0].isLetter() -> LeafPsiElement(CssElementTypes.CSS_IDENT, token)
      else -> LeafPsiElement(IElementType("OTHER", Language.ANY), token)
    })
  }

  @Test
  fun `forward prefix needs exactly 'as prefix*', the targets are the files its string names`() {
    // "as", the identifier and "*" with no space between the last two give the prefix "list-".
    assertEquals("list-", forwardRule("@forward", " ", "\"src/list\"", " ", "as", " ", "list-", "*", ";").prefix)
    assertEquals("", forwardRule("@forward", " ", "\"src/list\"", ";").prefix)
    // A space between the identifier and "*" gives no prefix, as do a missing "as" above and
    // "with" in its place below.
    assertEquals("", forwardRule("@forward", " ", "\"src/list\"", " ", "as", " ", "list-", " ", "*", ";").prefix)
    assertEquals("", forwardRule("@forward", " ", "\"src/list\"", " ", "with", " ", "list-", "*", ";").prefix)
    write("src/_list.scss")
    // main.scss is loaded as a PSI file in a project rooted at the temp directory, so the rule's
    // string can resolve relative to it.
    val main = PsiManager.getInstance(ProjectImpl("p", dir.path)).findFile(LocalFileSystem.getInstance().findFileByIoFile(write("main.scss"))!!)
    val targets = forwardRule("@forward", " ", "\"src/list\"", ";", file = main).resolveTargetFiles()
    // "src/list" resolves to the partial src/_list.scss.
    assertEquals(listOf(File(dir, "src/_list.scss").path), targets.map { it.virtualFile.path })
  }
}
