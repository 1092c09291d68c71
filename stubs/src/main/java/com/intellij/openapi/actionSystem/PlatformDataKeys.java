// Stand-in for the host IDE's older name of the platform data keys.
package com.intellij.openapi.actionSystem;

public class PlatformDataKeys extends PlatformCoreDataKeys {
}
