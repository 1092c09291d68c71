package org.jetbrains.qodana.problem

/**
 * Notification group identifier used for messages from the Qodana problems tab.
 */
const val QODANA_PROBLEMS_TAB_NOTIFICATION_GROUP = "Qodana Problems Tab"
