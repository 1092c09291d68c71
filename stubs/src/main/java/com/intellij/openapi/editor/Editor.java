// Stand-in for the host IDE's text editor (only its presence in a data context is read).
package com.intellij.openapi.editor;

public interface Editor {
}
