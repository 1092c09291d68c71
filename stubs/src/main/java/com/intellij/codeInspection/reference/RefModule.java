// Stand-in for the host IDE's reference graph node of a module.
package com.intellij.codeInspection.reference;

public interface RefModule extends RefEntity {
}
