// Stand-in for the host IDE's tabs of a tool window, on a JTabbedPane; a closeable tab gets a close button.
package com.intellij.ui.content;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class ContentManager {
  private final JTabbedPane tabs = new JTabbedPane();
  private final List<Content> contents = new ArrayList<>();

  public void addContent(Content content) {
    contents.add(content);
    tabs.addTab(content.getDisplayName(), content.getComponent());
    if (!content.isCloseable()) return;
    JPanel title = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
    title.setOpaque(false);
    title.add(new JLabel(content.getDisplayName()));
    JButton close = new JButton("×");
    close.setBorder(BorderFactory.createEmptyBorder());
    close.setContentAreaFilled(false);
    close.addActionListener(e -> removeContent(content));
    title.add(close);
    tabs.setTabComponentAt(tabs.indexOfComponent(content.getComponent()), title);
  }

  public void removeContent(Content content) {
    contents.remove(content);
    tabs.remove(content.getComponent());
  }

  public void setSelectedContent(Content content, boolean requestFocus, boolean forcedFocus) {
    tabs.setSelectedComponent(content.getComponent());
  }

  public void setSelectedContent(Content content) {
    setSelectedContent(content, false, false);
  }

  public Content getContent(int index) {
    return index >= 0 && index < contents.size() ? contents.get(index) : null;
  }

  public Content getSelectedContent() {
    int index = tabs.getSelectedIndex();
    return index < 0 ? null : contents.get(index);
  }

  public Content[] getContents() {
    return contents.toArray(new Content[0]);
  }

  public JComponent getComponent() {
    return tabs;
  }
}
