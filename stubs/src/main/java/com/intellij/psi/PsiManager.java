// Stand-in for the host IDE's PSI manager: one PSI file per virtual file.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PsiManager {
  private final Project project;
  private final Map<VirtualFile, PsiFile> files = new ConcurrentHashMap<>();

  public PsiManager(Project project) {
    this.project = project;
  }

  public static PsiManager getInstance(Project project) {
    return project.getService(PsiManager.class);
  }

  public PsiFile findFile(VirtualFile file) {
    return file.isDirectory() ? null : files.computeIfAbsent(file, FilePsi::new);
  }

  private final class FilePsi implements PsiFile {
    private final VirtualFile file;

    FilePsi(VirtualFile file) {
      this.file = file;
    }

    @Override
    public String getName() {
      return file.getName();
    }

    @Override
    public VirtualFile getVirtualFile() {
      return file;
    }

    @Override
    public Project getProject() {
      return project;
    }

    /**
     * Real PSI files report their file type; this one gives null.
     */
    @Override
    public FileType getFileType() {
      return null;
    }

    /**
     * Prints the path instead of opening the file in an editor.
     */
    @Override
    public void navigate(boolean requestFocus) {
      System.out.println("navigate -> file " + file.getPath());
    }
  }
}
