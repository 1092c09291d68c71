// Stand-in for the host IDE's Enter-key navigation from a tree.
package com.intellij.util;

import javax.swing.JTree;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class EditSourceOnEnterKeyHandler {
  public static void install(JTree tree) {
    tree.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) EditSourceOnDoubleClickHandler.navigate(tree);
      }
    });
  }
}
