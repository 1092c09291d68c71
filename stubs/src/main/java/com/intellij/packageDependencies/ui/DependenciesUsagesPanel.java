// Stand-in for the host IDE's usages view of a dependency analysis: one "file -> used file" line
// per usage found by the builders, under a header.
package com.intellij.packageDependencies.ui;

import com.intellij.openapi.project.Project;
import com.intellij.packageDependencies.DependenciesBuilder;
import com.intellij.psi.PsiFile;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DependenciesUsagesPanel extends JPanel {
  private final List<DependenciesBuilder> builders;
  private final JLabel header = new JLabel();
  private final JList<String> list = new JList<>();
  private final List<String> usages = new ArrayList<>();

  public DependenciesUsagesPanel(Project project, List<DependenciesBuilder> builders) {
    super(new BorderLayout());
    this.builders = builders;
    add(header, BorderLayout.NORTH);
    add(new JScrollPane(list), BorderLayout.CENTER);
  }

  public String getCodeUsagesString() {
    return "Usages";
  }

  /**
   * The lines come at once from the builders' stored results; the IDE's panel searches the usages
   * in the background and shows them in a usage view.
   */
  public void findUsages(Set<PsiFile> searchIn, Set<PsiFile> searchFor) {
    usages.clear();
    for (DependenciesBuilder builder : builders) {
      for (Map.Entry<PsiFile, Set<PsiFile>> entry : builder.getDependencies().entrySet()) {
        if (!searchIn.contains(entry.getKey())) continue;
        for (PsiFile used : entry.getValue()) {
          if (searchFor.contains(used)) usages.add(entry.getKey().getName() + " -> " + used.getName());
        }
      }
    }
    header.setText(getCodeUsagesString() + " (" + usages.size() + ")");
    list.setListData(usages.toArray(new String[0]));
  }

  public String getHeader() {
    return header.getText();
  }

  public List<String> getUsages() {
    return usages;
  }
}
