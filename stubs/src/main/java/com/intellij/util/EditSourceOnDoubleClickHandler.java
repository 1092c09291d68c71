// Stand-in for the host IDE's double-click navigation: navigates to the NAVIGATABLE of the tree's data context.
package com.intellij.util;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.pom.Navigatable;

import javax.swing.JTree;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class EditSourceOnDoubleClickHandler {
  public static void install(JTree tree) {
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) navigate(tree);
      }
    });
  }

  static void navigate(JTree tree) {
    Navigatable navigatable = DataManager.getInstance().getDataContext(tree).getData(CommonDataKeys.NAVIGATABLE);
    if (navigatable != null && navigatable.canNavigate()) navigatable.navigate(true);
  }
}
