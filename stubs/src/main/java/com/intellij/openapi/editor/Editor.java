// Stand-in for the host IDE's editor.
package com.intellij.openapi.editor;

public interface Editor {
}
