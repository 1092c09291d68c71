// Stand-in for the thin client's ways of calling an action.
package com.jetbrains.rdclient.actions

enum class ActionCallStrategy { FrontendFirst }
