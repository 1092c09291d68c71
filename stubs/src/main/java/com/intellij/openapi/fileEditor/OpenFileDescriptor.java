// Stand-in for the host IDE's request to open a file in an editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class OpenFileDescriptor implements Navigatable {
  private final Project project;
  private final VirtualFile file;

  public OpenFileDescriptor(Project project, VirtualFile file) {
    this.project = project;
    this.file = file;
  }

  public boolean navigateInEditor(Project project, boolean requestFocus) {
    // This only prints the path; IntelliJ opens the file in an editor.
    System.out.println("open " + file.getPath());
    return true;
  }

  @Override
  public void navigate(boolean requestFocus) {
    navigateInEditor(project, requestFocus);
  }
}
