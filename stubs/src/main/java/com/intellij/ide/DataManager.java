// Stand-in for the host IDE's data manager: the data context of a component asks each DataProvider
// from the component up to the window, the first answer wins.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;

import java.awt.Component;

public class DataManager {
  private static final DataManager INSTANCE = new DataManager();

  public static DataManager getInstance() {
    return INSTANCE;
  }

  public DataContext getDataContext(Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        Object value = c instanceof DataProvider provider ? provider.getData(dataId) : null;
        if (value != null) return value;
      }
      return null;
    };
  }
}
