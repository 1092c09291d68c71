// Stand-in for the host IDE's source of data for actions: a component that answers data ids.
package com.intellij.openapi.actionSystem;

public interface DataProvider {
  Object getData(String dataId);
}
