/*
 * Adds async-profiler agent options to Java run configurations and attaches a profiler process
 * once the launched process starts. doUpdateJavaParameters stores the target-dependent parameter
 * holder in a field. attachToProcess later reads that holder's target environment once through
 * getTargetEnvironmentAndClearParameters, so the update must come before the attach.
 * External-system processes are left unprofiled, and any other non-OS process handler aborts the
 * launch.
 */
package com.intellij.profiler.ultimate.async

import com.intellij.execution.CommonJavaRunConfigurationParameters
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.JavaTargetDependentParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.target.TargetEnvironment
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemProcessHandler
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import com.intellij.profiler.ultimate.profilerMessage
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase

class AsyncProfilerConfigurationExtension : AsyncProfilerConfigurationExtensionBase() {

  /**
   * Holds the parameters from the last update until attach consumes them.
   */
  private var myTargetParameters: JavaTargetDependentParameters? = null

  override fun isApplicableFor(configuration: RunConfigurationBase<*>): Boolean {
    // Only configurations implementing CommonJavaRunConfigurationParameters qualify.
    return super.isApplicableFor(configuration) && configuration is CommonJavaRunConfigurationParameters
  }

  override fun <T : RunConfigurationBase<*>> doUpdateJavaParameters(
    configuration: T,
    settings: AsyncProfilerConfigurationStateBase,
    params: JavaParameters
  ) {
    val vmParameters = makeProfilerAgentParameters(configuration, settings)
    // Agent options are added as target-dependent parameters, and the same holder is remembered so
    // its environment can be read at attach time.
    vmParameters.asTargetParameters().forEach(params.targetDependentParameters::addParameter)
    myTargetParameters = params.targetDependentParameters
  }

  internal fun getTargetEnvironmentAndClearParameters(): TargetEnvironment? {
    if (myTargetParameters == null) {
      LOG.error("targetParameters should not be null")
      return null
    }
    // Clearing after reading means each stored holder yields its environment once; a second call
    // logs an error and returns null.
    return myTargetParameters?.targetEnvironment.also {
      myTargetParameters = null
    }
  }

  override fun attachToProcess(profilerConfigurationState: ProfilerConfigurationState,
                               profilerParameters: AgentConfiguration,
                               runConfiguration: RunConfigurationBase<*>,
                               handler: ProcessHandler) {
    if (handler is ExternalSystemProcessHandler) {
      return
    }
    if (handler is OSProcessHandler) {
      // The environment is passed as a lambda, so it is read whenever doCreateProfilerCommunicator
      // evaluates it.
      val communicator = doCreateProfilerCommunicator(runConfiguration, handler) { getTargetEnvironmentAndClearParameters() }
      val project = runConfiguration.project
      val profilerProcess = AsyncProfilerProcess(project, communicator, profilerConfigurationState, profilerParameters,
                                                 System.currentTimeMillis())
      openToolWindowAndReportStart(profilerProcess, runConfiguration)
    }
    else {
      LOG.error("unexpected process handler: '$handler'")
      // Any handler that is neither external-system nor OS process fails the launch here.
      throw ExecutionException(profilerMessage("profiler.exception.cant.start"))
    }
  }

  companion object {
    private val LOG = logger<AsyncProfilerConfigurationExtension>()
  }
}
