// Stand-in for the host IDE's presentation of an item (name, icon) in a view.
package com.intellij.navigation;

public interface ItemPresentation {
}
