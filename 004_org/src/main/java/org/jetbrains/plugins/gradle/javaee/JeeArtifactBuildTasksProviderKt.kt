package org.jetbrains.plugins.gradle.javaee

import org.gradle.util.GradleVersion

/**
 * Gradle 5.1 is the cutoff between the two init scripts. For example, 5.0 gets the eager script,
 * which uses tasks.create and getArchiveName, while 5.1 and later get the lazy one, which uses
 * named/register and getArchiveFileName. Both scripts skip a project that already defines
 * war_exploded or ear_exploded. Both sync into build/libs/exploded/<archive name> and copy the
 * archive task's dependsOn.
 */
internal val GRADLE_V51: GradleVersion = GradleVersion.version("5.1")

/*
 * Init script that registers the exploded artifact tasks lazily, via the task configuration avoidance API.
 */
internal const val EXPLODED_ARTIFACT_LAZY_API =
  """
def findNamed(Project p, String name) {
  try {
    return p.tasks.named(name)
  } catch (UnknownTaskException ignore) {}
  return null
} 
      
allprojects {
  afterEvaluate { Project p ->
    try {
      def userDefinedExplodedTask = findNamed(p, "war_exploded")
      if (!userDefinedExplodedTask) {
        def warTask = p.tasks.named("war")
        if (warTask) {
          def warTaskProvider = p.tasks.register("war_exploded", Sync) {
            def warTaskResolved = warTask.get()
            if (warTaskResolved instanceof War) {
               into "${'$'}{buildDir}/libs/exploded/${'$'}{war.getArchiveFileName().get()}"
               with war
            }
          }
          warTaskProvider.configure { t ->
             t.setDependsOn(warTask.get().getDependsOn())
          }
        }
      }
    } catch(UnknownTaskException ignore) {}

    try {
      def userDefinedExplodedTask = findNamed(p, "ear_exploded")
      if (!userDefinedExplodedTask) {
        def earTask = p.tasks.named("ear")
        if (earTask) {
          def earTaskProvider = p.tasks.register("ear_exploded", Sync) {
            def earTaskResolved = earTask.get()
            if (earTaskResolved instanceof Ear) {          
              into "${'$'}{buildDir}/libs/exploded/${'$'}{ear.getArchiveFileName().get()}"
              with ear
            }
          }
          earTaskProvider.configure { t ->
             t.setDependsOn(earTask.get().getDependsOn())
          }
        }
      }
    } catch(UnknownTaskException ignore) {}
  }
}
"""

/*
 * Init script that creates the exploded artifact tasks eagerly, for Gradle versions before 5.1.
 */
internal const val EXPLODED_ARTIFACT_EAGER_API =
  """
def findNamed(Project p, String name) {
  try {
    return p.tasks.getByName(name)
  } catch (UnknownTaskException ignore) {}
  return null
} 

allprojects {  
  afterEvaluate { Project p ->
    try {
      def userDefinedExplodedTask = findNamed(p, "war_exploded")
      if (!userDefinedExplodedTask) {
        def warTask = p.tasks.getByName("war")
        if (warTask != null && warTask instanceof War) {
          def warExploded = p.tasks.create("war_exploded", Sync) {
            into "${'$'}{buildDir}/libs/exploded/${'$'}{war.getArchiveName()}"
            with war
          }
          warExploded.setDependsOn(warTask.getDependsOn())
        }
      }
    } catch(UnknownTaskException ignore) {}

    try {
      def userDefinedExplodedTask = findNamed(p, "ear_exploded")
        if (!userDefinedExplodedTask) {
        def earTask = p.tasks.getByName("ear")
        if (earTask != null && earTask instanceof Ear) {
          def earExploded = p.tasks.create("ear_exploded", Sync) {
            into "${'$'}{buildDir}/libs/exploded/${'$'}{ear.getArchiveName()}"
            with ear
          }
          earExploded.setDependsOn(earTask.getDependsOn())
        }
      }
    } catch(UnknownTaskException ignore) {}
  }
}
"""
