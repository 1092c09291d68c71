// Stand-in for the host IDE's base of the Gradle import extensions, chained one to the next.
package org.jetbrains.plugins.gradle.service.project

import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.util.Consumer
import org.gradle.tooling.model.idea.IdeaModule

open class AbstractProjectResolverExtension {
  protected lateinit var resolverCtx: ProjectResolverContext

  fun setProjectResolverContext(context: ProjectResolverContext) {
    resolverCtx = context
  }

  open fun enhanceTaskProcessing(taskNames: MutableList<String>, jvmParametersSetup: String?, initScriptConsumer: Consumer<String>) {
  }

  open fun getExtraProjectModelClasses(): Set<Class<*>> = emptySet()

  open fun getToolingExtensionsClasses(): Set<Class<*>> = emptySet()

  open fun populateModuleExtraModels(gradleModule: IdeaModule, ideModule: DataNode<ModuleData>) {
  }
}

/** The state of one Gradle import: the models the Gradle build returned, by class. */
class ProjectResolverContext {
  val models = Models()

  class Models {
    private val models = HashMap<Class<*>, Any>()

    fun <T> getModel(modelClass: Class<T>): T? = modelClass.cast(models[modelClass])

    fun <T : Any> addModel(modelClass: Class<T>, model: T) {
      models[modelClass] = model
    }
  }
}
