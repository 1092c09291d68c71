// Stand-in for the host IDE's context menu installer: on the popup trigger it shows the visible
// actions of a registered group, with the component's data context.
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class PopupHandler {
  public static void installPopupMenu(JComponent component, String groupId, String place) {
    component.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        show(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        show(e);
      }

      private void show(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        JPopupMenu menu = new JPopupMenu();
        DataContext context = DataManager.getInstance().getDataContext(component);
        for (AnAction action : ((ActionGroup)ActionManager.getInstance().getAction(groupId)).getChildren(null)) {
          AnActionEvent event = AnActionEvent.createFromAnAction(action, place, context);
          action.update(event);
          if (!event.getPresentation().isVisible()) continue;
          JMenuItem item = menu.add(event.getPresentation().getText());
          item.setEnabled(event.getPresentation().isEnabled());
          item.addActionListener(a -> action.actionPerformed(event));
        }
        if (menu.getComponentCount() > 0) menu.show(component, e.getX(), e.getY());
      }
    });
  }
}
