/*
 * Connects the JFR profiler to Gradle run configurations. It applies only to a
 * GradleRunConfiguration. It adds the JFR JVM parameters only when that configuration processes
 * Gradle tasks. When attached, it builds a JFRProfilerProcess around the communicator and start
 * time that the Gradle attach step supplies.
 */
package org.jetbrains.idea.gradle.ext.profiler

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.ProcessHandler
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import com.intellij.profiler.ultimate.jfr.JFRConfigurationExtensionBase
import com.intellij.profiler.ultimate.jfr.JFRProfilerProcess
import com.intellij.profiler.ultimate.jfr.RecordingConfiguration
import com.intellij.profiler.ultimate.jfr.configuration.JFRConfigurationState
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration

class JFRGradleConfigurationExtension : JFRConfigurationExtensionBase() {

    /**
     * Both checks must pass: the base class's own applicability check, and the configuration must
     * be a GradleRunConfiguration.
     */
    override fun isApplicableFor(configuration: RunConfigurationBase<*>) = super.isApplicableFor(configuration) && configuration is GradleRunConfiguration

    override fun <T : RunConfigurationBase<*>> doUpdateJavaParameters(configuration : T,
                                                                      settings: JFRConfigurationState,
                                                                      params: JavaParameters) {
        (configuration as? GradleRunConfiguration) ?: return
        // Returns with params untouched when the configuration does not process Gradle tasks, just
        // as the cast above does for any other configuration type.
        if (!configuration.doProcessGradleTasks()) return
        super.doUpdateJavaParameters(configuration, settings, params)
    }

    /**
     * Delegates to doAttachToGradleProcess with a factory that wraps the communicator in a
     * JFRProfilerProcess.
     */
    override fun attachToProcess(profilerConfigurationState: ProfilerConfigurationState,
                                 profilerParameters: RecordingConfiguration,
                                 runConfiguration: RunConfigurationBase<*>,
                                 handler: ProcessHandler) = doAttachToGradleProcess(runConfiguration, handler) { communicator, startTime  ->
      JFRProfilerProcess(runConfiguration.project, communicator, profilerConfigurationState, profilerParameters, startTime)
    }
}
