// Stand-in for the thin-client protocol's kinds of action call strategy.
package com.jetbrains.rd.ide.model

enum class ActionCallStrategyKind { FrontendFirst }
