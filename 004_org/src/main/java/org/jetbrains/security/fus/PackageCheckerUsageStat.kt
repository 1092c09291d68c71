/*
 * Declares the usage-statistics event group for the package vulnerability checker: each event is
 * registered once on a shared group and logged from elsewhere with a project, plus a count for
 * result events.
 */
package org.jetbrains.security.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

private const val GROUP_ID = "vulnerability.package.checker"

class PackageCheckerUsageStat : CounterUsagesCollector() {

	override fun getGroup(): EventLogGroup = GROUP

	companion object {
		/**
		 * Every event below registers on this one group, which getGroup hands to the statistics
		 * framework.
		 */
		private val GROUP = EventLogGroup(GROUP_ID, 2)

		/**
		 * JvmField exposes each event as a plain static field for Java callers.
		 */
		@JvmField
		val runGlobalInspection: EventId = GROUP.registerEvent("runGlobal")

		/**
		 * Logged by the global inspection with the total problem count summed over all modules in
		 * scope.
		 */
		@JvmField
		val globalInspectionResult: EventId1<Int> = GROUP.registerEvent("globalResult", EventFields.Count)

		@JvmField
		val localInspectionResult: EventId1<Int> = GROUP.registerEvent("localResult", EventFields.Count)

		@JvmField
		val fixLocal: EventId = GROUP.registerEvent("fixLocal")

		@JvmField
		val fixGlobal: EventId = GROUP.registerEvent("fixGlobal")

		@JvmField
		val showInfo: EventId = GROUP.registerEvent("showInfo")

		@JvmField
		val navigateInfo: EventId = GROUP.registerEvent("navigateInfo")
	}
}
