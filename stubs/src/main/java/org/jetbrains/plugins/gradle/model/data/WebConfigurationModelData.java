// Stand-in for the Gradle import model's web data of a module: its wars.
package org.jetbrains.plugins.gradle.model.data;

import java.io.Serializable;
import java.util.List;

public class WebConfigurationModelData implements Serializable {
  private final List<War> wars;

  public WebConfigurationModelData(List<War> wars) {
    this.wars = wars;
  }

  public List<War> getWars() { return wars; }
}
