// Stand-in for the host IDE's registry value.
package com.intellij.openapi.util.registry;

public final class RegistryValue {
  private final String key;
  private volatile String value;

  RegistryValue(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  boolean isSet() {
    return value != null;
  }

  public boolean asBoolean() {
    return Boolean.parseBoolean(value);
  }

  public String asString() {
    return value == null ? "" : value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setValue(boolean value) {
    this.value = String.valueOf(value);
  }
}
