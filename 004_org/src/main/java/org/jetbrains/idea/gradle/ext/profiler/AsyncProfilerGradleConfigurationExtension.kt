/*
 * Hooks the async profiler into Gradle run configurations. Profiler agent parameters are added
 * only when the Gradle task check in doProcessGradleTasks passes. On attach, creating the
 * AsyncProfilerProcess is handed to doAttachToGradleProcess, which picks the start time. That
 * check leaves user data on the configuration that the attach step reads, so attach does nothing
 * unless the parameter update ran first.
 */
package org.jetbrains.idea.gradle.ext.profiler

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.ProcessHandler
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import com.intellij.profiler.ultimate.async.AgentConfiguration
import com.intellij.profiler.ultimate.async.AsyncProfilerConfigurationExtensionBase
import com.intellij.profiler.ultimate.async.AsyncProfilerProcess
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationState
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration

class AsyncProfilerGradleConfigurationExtension : AsyncProfilerConfigurationExtensionBase() {
    override fun isApplicableFor(configuration: RunConfigurationBase<*>): Boolean {
        return super.isApplicableFor(configuration) && configuration is GradleRunConfiguration
    }

    override fun <T : RunConfigurationBase<*>> doUpdateJavaParameters(configuration: T,
                                                                      settings: AsyncProfilerConfigurationState,
                                                                      params: JavaParameters) {
        if (configuration is GradleRunConfiguration) {
            // Skips the agent parameters when Java task data exists but no configured task name
            // matches a test or JavaExec task; in the other cases the check has already stored the
            // user data that attachToProcess relies on.
            if (!configuration.doProcessGradleTasks()) return
            super.doUpdateJavaParameters(configuration, settings, params)
        }
    }

    override fun attachToProcess(profilerConfigurationState: ProfilerConfigurationState,
                                 profilerParameters: AgentConfiguration,
                                 runConfiguration: RunConfigurationBase<*>,
                                 handler: ProcessHandler) {
        // The factory receives the start time chosen by doAttachToGradleProcess: the target task's
        // start event time, or the current time when there is no Java task data.
        doAttachToGradleProcess(runConfiguration, handler) { communicator, startTime ->
            AsyncProfilerProcess(
                    runConfiguration.project,
                    communicator,
                    profilerConfigurationState,
                    profilerParameters,
                    startTime)
        }
    }
}
