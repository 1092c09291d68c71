// Stand-in for the host IDE's table of the SDKs registered in the IDE.
package com.intellij.openapi.projectRoots;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectJdkTable {
  private static final ProjectJdkTable INSTANCE = new ProjectJdkTable();
  private final List<Sdk> sdks = new CopyOnWriteArrayList<>();

  public static ProjectJdkTable getInstance() { return INSTANCE; }

  /**
   * No write action is needed here, unlike IntelliJ, where adding an SDK requires one.
   */
  public void addJdk(Sdk sdk) { sdks.add(sdk); }

  public void removeJdk(Sdk sdk) { sdks.remove(sdk); }

  public List<Sdk> getSdksOfType(SdkTypeId type) {
    List<Sdk> result = new ArrayList<>();
    for (Sdk sdk : sdks) if (sdk.getSdkType() == type) result.add(sdk);
    return result;
  }
}
