/*
 * Extends Gradle task execution and project import for the profiler. When JFR is enabled,
 * enhanceTaskProcessing builds a Groovy init script that checks the Java version of each matching
 * JavaExec or Test task just before it runs. For an unsupported version, the script writes an
 * error file next to the JFR dump and aborts the task. During import, the JavaTasksModel produced
 * by the registered tooling builder is read, and each module task node gets a JavaTaskData child
 * recording whether the task is a JavaExec.
 */
package org.jetbrains.idea.gradle.ext.profiler

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.JavaSdkType
import com.intellij.openapi.projectRoots.JavaSdkVersion
import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.profiler.ultimate.jfr.JFRProfilerProcess
import com.intellij.profiler.ultimate.profilerMessage
import com.intellij.util.Consumer
import com.intellij.util.LineSeparator
import com.intellij.util.execution.ParametersListUtil
import org.gradle.tooling.model.idea.IdeaModule
import org.jetbrains.gradle.profiler.builder.JavaTaskModelBuilderImpl
import org.jetbrains.gradle.profiler.model.JavaTask
import org.jetbrains.gradle.profiler.model.JavaTasksModel
import org.jetbrains.idea.gradle.ext.profiler.model.JavaTaskData
import org.jetbrains.plugins.gradle.service.project.AbstractProjectResolverExtension
import org.jetbrains.plugins.gradle.service.project.GradleProjectResolverUtil

class ProfilerGradleProjectResolverExtension : AbstractProjectResolverExtension() {
  override fun enhanceTaskProcessing(taskNames: MutableList<String>, jvmParametersSetup: String?, initScriptConsumer: Consumer<String>) {
    @Suppress("NAME_SHADOWING")
    val jvmParametersSetup = jvmParametersSetup ?: return
    // Returns without adding any script when the parameters are missing or unparsable, when JFR is
    // off, or when no StartFlightRecording option exists.
    val jvmArguments = ParametersListUtil.parseToArray(jvmParametersSetup) ?: return

    // don't check java version if JFR wasn't enabled
    if ("-XX:+FlightRecorder" !in jvmArguments) return

    // For example, -XX:StartFlightRecording=delay=0s,filename="/tmp/a.jfr" leaves
    // delay=0s,filename="/tmp/a.jfr" as profilingParameters.
    val jfrParameters = jvmArguments.firstOrNull { it.startsWith("-XX:StartFlightRecording") } ?: return
    // skip the option name and the separator that follows it
    val profilingParameters = jfrParameters.substring("-XX:StartFlightRecording".length + 1)
    // Only a comma-separated entry of the form filename="...jfr" is accepted. For
    // filename="/tmp/a.jfr", substringAfter leaves /tmp/a.jfr" and dropLast(1) removes the closing
    // quote.
    val jfrFileName = profilingParameters.split(",").firstOrNull { it.startsWith("filename=\"") && it.endsWith(".jfr\"") }
      ?.substringAfter("filename=\"")?.dropLast(1)
    // writeError is a Groovy statement spliced into the script. If the dump name was found, it
    // writes the message to the derived error file. Otherwise it is only a Groovy comment, so the
    // script still compiles.
    val writeError = if (jfrFileName != null) {
      val errorFileName = JFRProfilerProcess.errorMessageFileFromDumpFile(jfrFileName)
      writeMessage(errorFileName)
    }
    else {
      LOG.error("Can't get dump filename from: '$jfrParameters'")
      "// failed to generate file with error message"
    }
    // Builds Groovy list literals, so taskNames run and :app:test become ["run", ":app:test"]. The
    // script matches a task by either its name or its full path.
    val validNames = "[\"${taskNames.joinToString("\", \"")}\"]"
    val validVersions = "[\"${supportedJavaVersions.joinToString("\", \"")}\"]"

    // Pairs each Java SDK's VM executable path with its version description. Either value is null
    // when the SDK type is not JavaSdkType or the version string is missing or unrecognized.
    val allJdks = ProjectJdkTable.getInstance().getSdksOfType(JavaSdk.getInstance()).map { jdk ->
      val jvmPath = (jdk.sdkType as? JavaSdkType)?.getVMExecutablePath(jdk)
      val version = jdk.versionString?.let(JavaSdkVersion::fromVersionString)?.description
      jvmPath to version
    }
    // SDKs missing either value are dropped. Each remaining SDK becomes one if-line in
    // checkKnownPaths, with the path escaped so backslashes survive inside the Groovy string
    // literal.
    val mappingLines = allJdks.mapNotNull { (path, version) ->
      if (path == null || version == null) null
      else "if (javaPath.equals(\"${StringUtil.escapeStringCharacters(path)}\")) return \"${version}\""
    }
    // A known SDK path avoids launching java at all. An exception in either lookup leaves version
    // null, and then the task runs unchecked.
    val textToInsertToGradle = """
      String checkKnownPaths(String javaPath) {
        ${mappingLines.joinToString("\n        ")}
        return null
      }
      gradle.taskGraph.beforeTask { Task task ->
          if ((task instanceof JavaExec || task instanceof Test) && ($validNames.contains(task.name) || $validNames.contains(task.path))) {
              String version = null
              String jvmPath = null
              try { 
                jvmPath = task.getExecutable() 
              } catch (Exception ignore) { }
              if (jvmPath != null) {
                version = checkKnownPaths(jvmPath) // fast path
              }
              if (version == null) {
                try {
                  version = task.getJavaVersion().toString() // slow path: actually invoke `java -version` and parse output
                } catch(Exception ignore) { }
              }
              if (version != null && !$validVersions.contains(version)) {
                $writeError
                throw new IllegalStateException("$OLD_JAVA_MESSAGE")
              }
          }
      }  
      """.trimIndent()
    // Converts line separators to the system separator before handing the script to the consumer.
    initScriptConsumer.consume(StringUtil.convertLineSeparators(textToInsertToGradle,
                                                                LineSeparator.getSystemLineSeparator().separatorString))
  }

  override fun getExtraProjectModelClasses(): Set<Class<JavaTasksModel>> = setOf(JavaTasksModel::class.java)

  /**
   * Registers the builder that produces JavaTasksModel in the Gradle tooling process.
   */
  override fun getToolingExtensionsClasses(): Set<Class<JavaTaskModelBuilderImpl>> = setOf(JavaTaskModelBuilderImpl::class.java)

  override fun populateModuleExtraModels(gradleModule: IdeaModule, ideModule: DataNode<ModuleData>) {
    // When the model is absent, no JavaTaskData is attached, but the super call below still runs.
    val model = this.resolverCtx.models.getModel(JavaTasksModel::class.java)
    if (model != null) {
      // Trailing colons are stripped, so the root module ':' becomes an empty string and ':app'
      // stays ':app'.
      val thisGradleProjectPath = GradleProjectResolverUtil.getGradlePath(ideModule.data).trimEnd(':')
      // search all java tasks for this module
      val javaTasksForThisModule =
        model.tasks.filter { javaTask -> javaTask.getGradleProjectPath() == thisGradleProjectPath }

      // add JavaTaskData to all tasks belonging to this module
      ExternalSystemApiUtil.getChildren(ideModule, ProjectKeys.TASK).forEach { taskDataNode ->
        val taskName = taskDataNode.data.name
        // Only the first task with the same name in this module is used. A task with no match gets
        // no JavaTaskData.
        javaTasksForThisModule.find { javaTask -> javaTask.name == taskName }?.let {
          taskDataNode.createChild(JavaTaskData.KEY, JavaTaskData(it.isJavaExec))

        }
      }
    }
    super.populateModuleExtraModels(gradleModule, ideModule)
  }

  /**
   * For path ':app:run' and name 'run', trimming the name gives ':app:' and then ':app'. A root
   * task ':build' gives ''.
   */
  private fun JavaTask.getGradleProjectPath() = StringUtil.trimEnd(this.path, this.name).trimEnd(':')

  companion object {
    // Used both as the thrown exception's text and as the content written to the error file.
    val OLD_JAVA_MESSAGE = profilerMessage("jfr.old.java.message")

    private val LOG = logger<ProfilerGradleProjectResolverExtension>()

    // The file name is escaped for a double-quoted Groovy literal, while the message goes into a
    // single-quoted one. Write failures are swallowed inside the script.
    private fun writeMessage(fileName: String): String =
      "try { new File(\"${StringUtil.escapeStringCharacters(fileName)}\").write('$OLD_JAVA_MESSAGE') } catch(Exception ignore) { }"

    // The script compares against these strings exactly, so any detected version not in this list
    // aborts the task. Flight Recorder is in every JDK from 11 on.
    private val supportedJavaVersions = JavaSdkVersion.values().filter { it >= JavaSdkVersion.JDK_11 }.map { it.description }
  }
}
