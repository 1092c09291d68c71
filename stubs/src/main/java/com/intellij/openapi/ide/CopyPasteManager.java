// Stand-in for the host IDE's clipboard access: the system clipboard, or one in this program when
// there is no display.
package com.intellij.openapi.ide;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();
  private final Clipboard clipboard =
    GraphicsEnvironment.isHeadless() ? new Clipboard("stand-in") : Toolkit.getDefaultToolkit().getSystemClipboard();

  public static CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setContents(Transferable content) {
    clipboard.setContents(content, null);
  }

  @SuppressWarnings("unchecked")
  public <T> T getContents(DataFlavor flavor) {
    try {
      return clipboard.isDataFlavorAvailable(flavor) ? (T)clipboard.getData(flavor) : null;
    }
    catch (Exception e) {
      return null;
    }
  }
}
