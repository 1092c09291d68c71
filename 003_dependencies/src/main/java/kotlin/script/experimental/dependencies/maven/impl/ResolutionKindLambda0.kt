package kotlin.script.experimental.dependencies.maven.impl

import kotlin.jvm.functions.Function0

/** A function object that delegates to the lambda accessor of [ResolutionKind]. */
internal object ResolutionKindLambda0 : Function0<Any?> {
    
    /** Returns the value produced by the lambda accessor of [ResolutionKind]. */
    override fun invoke(): Any? {
        // Evaluated anew on each call; a null result passes through unchanged.
        return ResolutionKind.accessorLambda0()
    }
    
}
