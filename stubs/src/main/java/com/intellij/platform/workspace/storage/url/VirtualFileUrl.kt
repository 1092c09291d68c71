// Stand-in for the host IDE's file url of the workspace model.
package com.intellij.platform.workspace.storage.url

data class VirtualFileUrl(val url: String)
