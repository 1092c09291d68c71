/*
 * Maps command names to small jobs that print how library helpers behave on given arguments. The
 * jobs cover a missing-value sentinel in map lookups, two IR type predicates, a Function0 wrapped
 * as Runnable, two Grails project view filters and a cached value provider adapter. Each job
 * receives the arguments after its name and prints its findings to standard output.
 */
package example

import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.CachedValueProvider
import kotlin.internal.MISSING_VALUE
import org.jetbrains.kotlin.descriptors.ClassDescriptor
import org.jetbrains.kotlin.ir.declarations.IrProperty
import org.jetbrains.kotlinx.serialization.compiler.backend.ir.IsClassDescriptor
import org.jetbrains.kotlinx.serialization.compiler.backend.ir.IsIrProperty
import org.jetbrains.plugins.grails.feature.forge.RunnableFromFunction0
import org.jetbrains.plugins.grails.projectView.nodes.GrailsPsiDirectoryNodeFilter
import org.jetbrains.plugins.grails.projectView.nodes.OtherGrailsAppSourcesNodeFilter
import org.jetbrains.plugins.groovy.lang.psi.impl.CachedValueProviderAdapter

val coreJobs: Map<String, (List<String>) -> Unit> = mapOf(
  // missing-value KEY [NAME=VALUE | NAME ...]: a NAME alone is stored as null
  "missing-value" to { args ->
    val map = args.drop(1).associate { it.substringBefore('=') to (if ('=' in it) it.substringAfter('=') else null) }
    // getOrDefault tells a stored null from an absent key. For example, with args B A=1 B the map
    // holds A as "1" and B as null, so B prints "stored null", while a key named nowhere prints
    // "absent".
    val value = map.getOrDefault(args[0], MISSING_VALUE)
    println("same sentinel: ${MISSING_VALUE === MISSING_VALUE}, class ${MISSING_VALUE.javaClass.name}")
    println("${args[0]}: ${if (value === MISSING_VALUE) "absent" else "stored $value"}")
  },
  // ir-predicates property|class|null|TEXT ...
  "ir-predicates" to { args ->
    for (arg in args) {
      val value: Any? = when (arg) {
        "property" -> object : IrProperty {}
        "class" -> object : ClassDescriptor {}
        "null" -> null
        else -> arg
      }
      // Each argument is turned into a value, then tested by both predicates; "null" tests a real
      // null.
      println("$arg: IsIrProperty=${IsIrProperty(value)} IsClassDescriptor=${IsClassDescriptor(value)}")
    }
  },
  // runnable TEXT|fail: the function adds TEXT to a list and returns 42, or throws
  "runnable" to { args ->
    val added = mutableListOf<String>()
    // run discards the 42. With "fail", error throws out of run and the "added" line is never
    // printed.
    val runnable: Runnable = RunnableFromFunction0 { if (args[0] == "fail") error("failed on purpose") else added.add(args[0]); 42 }
    runnable.run()
    println("added: $added")
  },
  // node-filter HIDDEN NAME...: both Grails filters with the predicate "name != HIDDEN"
  "node-filter" to { args ->
    var calls = 0
    // calls counts how often the two filters consult the predicate across all names.
    val predicate = { item: PsiFileSystemItem -> calls++; item.name != args[0] }
    for ((title, filter) in listOf("directories" to GrailsPsiDirectoryNodeFilter(predicate), "other sources" to OtherGrailsAppSourcesNodeFilter(predicate))) {
      for (name in args.drop(1)) println("$title: $name shown=${filter.shouldShow(object : PsiFileSystemItem { override fun getName() = name })}")
    }
    println("predicate calls: $calls")
  },
  // cached-value VALUE|null
  "cached-value" to { args ->
    val result = CachedValueProviderAdapter { if (args[0] == "null") null else CachedValueProvider.Result.create(args[0]) }.compute()
    // A null from the lambda prints "computed: null"; otherwise the value given is printed.
    println("computed: ${result?.value}")
  },
)
