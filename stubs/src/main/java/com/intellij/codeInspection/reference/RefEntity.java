// Stand-in for the host IDE's node of the inspection reference graph.
package com.intellij.codeInspection.reference;

public interface RefEntity {
}
