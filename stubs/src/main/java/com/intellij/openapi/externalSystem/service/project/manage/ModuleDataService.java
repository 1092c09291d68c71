// Stand-in for the host IDE's import of modules: the imported data is kept on each module.
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.util.Key;

public final class ModuleDataService {
  public static final Key<ModuleData> MODULE_DATA_KEY = Key.create("MODULE_DATA_KEY");
}
