// Stand-in for the host IDE's code formatter: XML files are indented by two spaces.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import org.jdom.output.Format;

public class CodeStyleManager {
  public static CodeStyleManager getInstance(Project project) {
    return new CodeStyleManager();
  }

  public PsiElement reformat(PsiElement element) {
    if (element instanceof PsiFileFactory.TextFile file) file.setFormat(Format.getPrettyFormat());
    return element;
  }
}
