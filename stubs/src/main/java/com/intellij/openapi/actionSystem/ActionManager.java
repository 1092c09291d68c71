// Stand-in for the host IDE's action registry and toolbar factory.
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();
  private final Map<String, AnAction> actions = new ConcurrentHashMap<>();

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public AnAction getAction(String id) {
    return actions.get(id);
  }

  /** Registers an action under an id, as plugin.xml does. */
  public void registerAction(String id, AnAction action) {
    actions.put(id, action);
  }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    return new ActionToolbar(place, group, horizontal);
  }
}
