package com.intellij.profiler.ultimate.async

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.target.TargetEnvironment
import com.intellij.openapi.util.Key
import com.intellij.profiler.ultimate.JavaProfilerConfigurationExtension
import com.intellij.profiler.ultimate.ProfilerProcessCommunicator
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase
import com.intellij.profiler.ultimate.async.extractor.AsyncProfilerExtractor
import com.sun.tools.attach.VirtualMachine

/** The agent options last made for a run configuration, handed later to attachToProcess. */
val AGENT_CONFIGURATION_KEY = Key.create<AgentConfiguration>("profiler.async.agent.configuration")

/** Runs Java configurations with the async-profiler agent. */
abstract class AsyncProfilerConfigurationExtensionBase : JavaProfilerConfigurationExtension<AgentConfiguration>() {
  /** Only where async-profiler ships a native library for this OS and architecture. */
  override fun isApplicableFor(configuration: RunConfigurationBase<*>) = AsyncProfilerExtractor.platformTag() != null

  open fun <T : RunConfigurationBase<*>> doUpdateJavaParameters(configuration: T,
                                                                 settings: AsyncProfilerConfigurationStateBase,
                                                                 params: JavaParameters) {
    makeProfilerAgentParameters(configuration, settings).asTargetParameters().forEach(params.targetDependentParameters::addParameter)
  }

  fun makeProfilerAgentParameters(configuration: RunConfigurationBase<*>, settings: AsyncProfilerConfigurationStateBase): AgentConfiguration =
    AgentConfiguration(AsyncProfilerExtractor.getNativeAgentPath(),
                       "start,event=${settings.event},interval=${settings.interval},jfr",
                       snapshotFile(settings.snapshotsDirectory, configuration))
      .also { configuration.putUserData(AGENT_CONFIGURATION_KEY, it) }

  /** A channel to a JVM the IDE started with the agent; [targetEnvironment] is asked only on the first command. */
  fun doCreateProfilerCommunicator(runConfiguration: RunConfigurationBase<*>,
                                   handler: OSProcessHandler,
                                   targetEnvironment: () -> TargetEnvironment?): ProfilerProcessCommunicator =
    AttachCommunicator(StartedFromExternalSystemProcess(runConfiguration.name, handler.process.pid()), targetEnvironment)

  /** Sends commands to the agent in a local JVM through the JDK attach API; a JVM on another target is out of reach. */
  private class AttachCommunicator(override val profiledProcess: StartedFromExternalSystemProcess,
                                   targetEnvironment: () -> TargetEnvironment?) : ProfilerProcessCommunicator {
    private val environment by lazy(targetEnvironment)

    override fun executeCommand(command: String): Boolean {
      if (environment != null) return false
      val vm = VirtualMachine.attach(profiledProcess.pid.toString())
      try {
        vm.loadAgentPath(AsyncProfilerExtractor.getNativeAgentPath(), command)
      }
      finally {
        vm.detach()
      }
      return true
    }
  }
}
