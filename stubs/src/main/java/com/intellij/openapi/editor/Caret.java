// Stand-in for the host IDE's caret of an editor.
package com.intellij.openapi.editor;

public interface Caret {
}
