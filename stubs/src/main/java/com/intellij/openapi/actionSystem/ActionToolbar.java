// Stand-in for the host IDE's action toolbar: one button per action of the group, updated every
// half second while shown; a toggle action gets a toggle button. Data comes from the target component.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActionToolbar {
  private final String place;
  private final Map<AnAction, AbstractButton> buttons = new LinkedHashMap<>();
  private final Timer timer = new Timer(500, e -> updateActions());
  private final JToolBar toolBar;
  private JComponent targetComponent;

  ActionToolbar(String place, ActionGroup group, boolean horizontal) {
    this.place = place;
    toolBar = new JToolBar(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL) {
      @Override
      public void addNotify() {
        super.addNotify();
        updateActions();
        timer.start();
      }

      @Override
      public void removeNotify() {
        timer.stop();
        super.removeNotify();
      }
    };
    toolBar.setFloatable(false);
    // Children are read once, with a null event; the platform's toolbar asks the group again on
    // updates, so later changes show there, not here.
    for (AnAction action : group.getChildren(null)) {
      AbstractButton button = action instanceof ToggleAction ? new JToggleButton() : new JButton();
      button.addActionListener(e -> {
        AnActionEvent event = event(action);
        action.update(event);
        if (event.getPresentation().isEnabled()) action.actionPerformed(event);
        updateActions();
      });
      buttons.put(action, button);
      toolBar.add(button);
    }
    updateActions();
  }

  private AnActionEvent event(AnAction action) {
    JComponent context = targetComponent != null ? targetComponent : toolBar;
    return AnActionEvent.createFromAnAction(action, place, DataManager.getInstance().getDataContext(context));
  }

  public void updateActions() {
    buttons.forEach((action, button) -> {
      AnActionEvent e = event(action);
      // Runs on the Swing thread even for BGT actions, which the platform updates on a background
      // thread.
      action.update(e);
      Presentation presentation = e.getPresentation();
      button.setText(presentation.getText());
      button.setIcon(presentation.getIcon());
      button.setToolTipText(presentation.getDescription());
      button.setVisible(presentation.isVisible());
      button.setEnabled(presentation.isEnabled());
      if (action instanceof ToggleAction toggle) button.setSelected(toggle.isSelected(e));
    });
  }

  public JComponent getComponent() {
    return toolBar;
  }

  public JComponent getTargetComponent() {
    return targetComponent;
  }

  public void setTargetComponent(JComponent targetComponent) {
    this.targetComponent = targetComponent;
  }
}
