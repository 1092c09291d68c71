package kotlin.script.experimental.dependencies.impl

import kotlin.jvm.functions.Function0

/** A function object that delegates to the lambda accessor of [DependenciesResolverOptionsName]. */
internal object DependenciesResolverOptionsNameLambda0 : Function0<Any?> {
    
    /** Returns the value produced by the lambda accessor of [DependenciesResolverOptionsName]. */
    override fun invoke(): Any? {
        // Nothing is cached here: every invoke calls the accessor again and returns its result,
        // null included, unchanged.
        return DependenciesResolverOptionsName.accessorLambda0()
    }
    
}
