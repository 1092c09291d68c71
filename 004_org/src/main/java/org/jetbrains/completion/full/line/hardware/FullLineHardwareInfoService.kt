/*
 * Works out once, in the background, whether this machine can run the model, and caches the
 * answer. getIsCompatibleOrCheckAsync returns the cached value; on the first call with nothing
 * cached and no check started, it launches a coroutine in the plugin scope. That coroutine runs
 * checkCompatible and stores the result. checkCompatible rejects 32-bit systems and requires AVX2
 * on x86. The flags come from /proc/cpuinfo, from sysctl or from the Windows detector. On arm64
 * Macs it also requires an Apple M brand that is not virtual. Information that cannot be read
 * counts as compatible.
 */
package org.jetbrains.completion.full.line.hardware

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.util.system.CpuArch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.async
import org.jetbrains.completion.full.line.services.FullLineServiceScope

@Service
class FullLineHardwareInfoService {
    /**
     * Once true, later calls never launch another check, even before a result has been stored.
     */
    private val launched = AtomicBoolean(false)
    /**
     * null means unknown and stays null until the background check finishes.
     */
    private val compatible = AtomicReference<Boolean?>(null)

    fun getIsCompatibleOrCheckAsync(): Boolean? {
        val curState = compatible.get()

        if (curState != null || launched.get()) return curState

        FullLineServiceScope.fullLinePluginScope().async {
            // Several quick calls can each start a coroutine; only the one that flips launched
            // runs the check, and the others exit.
            if (!launched.compareAndSet(false, true)) return@async

            // blockingContext wraps the check because it starts external processes and waits for
            // their output.
            compatible.set(blockingContext { checkCompatible() })
        }

        return curState
    }

    /**
     * Reads the cache without starting a check.
     */
    fun getIsCompatible(): Boolean? = compatible.get()

    /**
     * Takes the first line that starts with sectionName and strips the "name : " prefix, so
     * "flags\t: fpu avx2" becomes "fpu avx2"; gives null for null input or when no line matches.
     */
    private fun String?.getSection(sectionName: String): String? =
        this?.lines()?.firstOrNull { it.startsWith(sectionName) }?.replace(Regex("$sectionName\\s*:\\s*"), "")

    /**
     * Each entry is trimmed, lowercased and cleaned, then the list is sorted, so "AVX2 FPU" gives
     * [avx2, fpu]; a missing section gives an empty list.
     */
    private fun String?.getFlags(flagPrefix: String, delimiter: String = " "): List<String> =
        getSection(flagPrefix)
            ?.split(delimiter)
            ?.map { CPU_FLAG_NORMALIZATION_REGEX.replace(it.trim().lowercase(), "") }
            ?.sorted()
            ?: emptyList()

    internal fun getLinuxCpuFlags(cpuInfo: String?): Collection<String> =
        cpuInfo.getFlags(LINUX_FLAGS_SECTION_NAME)

    internal fun getMacCpuFlags(cpuInfo: String?): Collection<String> =
        cpuInfo.getFlags(MAC_FLAGS_SECTION_NAME)

    /**
     * Uses the same "flags" section as Linux, but the values are separated by commas.
     */
    internal fun getWinCpuFlags(cpuInfo: String?): Collection<String> =
        cpuInfo.getFlags(LINUX_FLAGS_SECTION_NAME, ",")

    @Suppress("UnstableApiUsage")
    internal fun getCpuFlags(): Collection<String> =
        when {
            // Non-x86 CPUs get no flags, and hasAvx2 treats that as unknown and so as compatible.
            !CpuArch.isIntel64() && !CpuArch.isIntel32() -> emptyList()
            SystemInfoRt.isLinux -> getLinuxCpuFlags(ExecUtil.execAndGetOutput(GeneralCommandLine("cat", "/proc/cpuinfo")).stdout)
            SystemInfoRt.isMac -> getMacCpuFlags(ExecUtil.execAndGetOutput(GeneralCommandLine("sysctl", "-a")).stdout)
            SystemInfoRt.isWindows -> getWinCpuFlags(winCpuDetector.cpuInfo)
            else -> emptyList()
        }

    internal fun hasAvx2(cpuFlags: Collection<String>): Boolean {
        // could not determine: true, just try to run
        if (cpuFlags.isEmpty()) return true

        val cpuFlagToCheck = "avx2"

        // For example, [avx, fpu] gives false.
        return cpuFlags.contains(cpuFlagToCheck)
    }

    internal fun isAppleMCpu(cpuInfo: String?): Boolean {
        // could not determine: true, just try to run
        val macCpuBrand = cpuInfo.getSection(MAC_CORE_SECTION_NAME) ?: return true

        // "Apple M1 Pro" passes, while a brand that contains "virtual" in any case fails.
        return macCpuBrand.startsWith("apple m", ignoreCase = true)
                && !macCpuBrand.contains("virtual", ignoreCase = true)
    }

    @Suppress("UnstableApiUsage")
    private fun checkCompatibleCpu(): Boolean {
        // for arm64 Flags doesn't matter
        if (CpuArch.isArm64()) return true

        return hasAvx2(getCpuFlags())
    }

    @Suppress("UnstableApiUsage")
    private fun checkCompatibleGpu(): Boolean {
        // check gpu only for Mac arm64
        return !(CpuArch.isArm64() && SystemInfoRt.isMac)
                || isAppleMCpu(ExecUtil.execAndGetOutput(GeneralCommandLine("sysctl", "-a")).stdout)
    }

    private fun checkCompatible(): Boolean {
        // Returning here means no external process is started on 32-bit systems.
        if (CpuArch.is32Bit()) return false

        val correctCpu = checkCompatibleCpu()
        val correctGpu = checkCompatibleGpu()

        return correctCpu && correctGpu
    }

    /**
     * Supplies the text that getCpuFlags parses on Windows only.
     */
    private val winCpuDetector = CpuDetector()

    companion object {
        private const val LINUX_FLAGS_SECTION_NAME = "flags"

        private const val MAC_FLAGS_SECTION_NAME = "machdep.cpu.leaf7_features"

        private const val MAC_CORE_SECTION_NAME = "machdep.cpu.brand_string"

        private val CPU_FLAG_NORMALIZATION_REGEX = Regex("""-\._""")

        val instance: FullLineHardwareInfoService
            get() = service()
    }
}
