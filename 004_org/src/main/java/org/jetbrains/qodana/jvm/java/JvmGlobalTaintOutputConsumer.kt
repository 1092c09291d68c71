/*
 * Reuses GlobalFlowOutputConsumer unchanged, binding it only to the global JVM taint analysis
 * inspection name.
 */
package org.jetbrains.qodana.jvm.java

import org.jetbrains.qodana.staticAnalysis.inspections.runner.globalOutput.GlobalFlowOutputConsumer

class JvmGlobalTaintOutputConsumer : GlobalFlowOutputConsumer() {
    /**
     * Getter returns the same constant on every access, with no stored backing field.
     */
    override val inspectionName: String
        get() = "JvmTaintAnalysis.Global"
}
