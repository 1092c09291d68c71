// Stand-in for the host IDE's kind of SDK.
package com.intellij.openapi.projectRoots;

public interface SdkTypeId {
}
