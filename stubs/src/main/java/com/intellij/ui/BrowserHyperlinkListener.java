// Stand-in for the host IDE's link listener that opens links in the browser (printed when there is none).
package com.intellij.ui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.awt.Desktop;

public class BrowserHyperlinkListener implements HyperlinkListener {
  public static final BrowserHyperlinkListener INSTANCE = new BrowserHyperlinkListener();

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
    try {
      if (e.getURL() != null && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(e.getURL().toURI());
        return;
      }
    }
    catch (Exception ignored) {
    }
    System.out.println("browse " + (e.getURL() != null ? e.getURL() : e.getDescription()));
  }
}
