// Stand-in for the host IDE's source of modules.
package com.intellij.openapi.roots.ui.configuration;

public interface ModulesProvider {
}
