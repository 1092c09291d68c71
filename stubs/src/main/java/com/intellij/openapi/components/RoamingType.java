// Stand-in for the host IDE's settings roaming kinds.
package com.intellij.openapi.components;

public enum RoamingType { DEFAULT, DISABLED }
