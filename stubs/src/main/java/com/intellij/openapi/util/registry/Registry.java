// Stand-in for the host IDE's registry of advanced settings. The defaults are read from every
// META-INF/registry.properties on the class path, as the host reads the plug-ins' registry keys.
package com.intellij.openapi.util.registry;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class Registry {
  private static final Registry INSTANCE = new Registry();
  private final Map<String, RegistryValue> values = new ConcurrentHashMap<>();
  private final Properties defaults = new Properties();

  private Registry() {
    try {
      Enumeration<URL> files = Registry.class.getClassLoader().getResources("META-INF/registry.properties");
      while (files.hasMoreElements()) {
        try (InputStream in = files.nextElement().openStream()) {
          defaults.load(in);
        }
      }
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static RegistryValue get(String key) {
    return INSTANCE.values.computeIfAbsent(key, k -> new RegistryValue(INSTANCE.defaults.getProperty(k)));
  }

  public static boolean is(String key) {
    return get(key).asBoolean();
  }

  public static boolean is(String key, boolean defaultValue) {
    RegistryValue value = get(key);
    return value.isSet() ? value.asBoolean() : defaultValue;
  }

  public static String stringValue(String key) {
    return get(key).asString();
  }
}
