// Stand-in for the host IDE's registry value.
package com.intellij.openapi.util.registry;

public final class RegistryValue {
  private volatile String value;

  RegistryValue(String value) {
    this.value = value;
  }

  boolean isSet() {
    return value != null;
  }

  public boolean asBoolean() {
    // An unset key gives false here; the IDE throws MissingResourceException for a key that is not
    // defined.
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
