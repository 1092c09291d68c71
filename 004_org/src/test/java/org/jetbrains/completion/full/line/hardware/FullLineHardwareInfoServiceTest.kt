/*
 * Tests the hardware check that decides whether this CPU suits full-line completion. It covers the
 * asynchronous check against the real machine and the helpers that parse Linux and Windows CPU
 * flags and macOS brand strings.
 */
package org.jetbrains.completion.full.line.hardware

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FullLineHardwareInfoServiceTest {
  private val service = FullLineHardwareInfoService()

  @Test
  fun `the check runs once in the background and answers from this machine's cpu flags`() {
    // Arm CPUs, and cpuinfo without a flags line, answer true; on x86 the first flags line must list avx2.
    val flags = File("/proc/cpuinfo").readLines().firstOrNull { it.startsWith("flags") }
    // Only these two os.arch values count as x86.
    val x86 = System.getProperty("os.arch") in setOf("amd64", "x86_64")
    val hasAvx2 = !x86 || flags == null || flags.split(" ").contains("avx2")
    // The first asynchronous query starts the check and answers null because no result exists yet.
    assertNull(service.getIsCompatibleOrCheckAsync())
    val deadline = System.currentTimeMillis() + 10_000
    // Polls every 20 ms for up to ten seconds until the background result appears.
    while (service.getIsCompatible() == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
    assertEquals(hasAvx2, service.getIsCompatible())
    assertEquals(hasAvx2, service.getIsCompatibleOrCheckAsync())
  }

  @Test
  fun `cpu flags and brands`() {
    // Only the first flags line is parsed, and flags come back lowercased in sorted order: fpu
    // AVX2 sse4_2 becomes avx2, fpu, sse4_2, and the later line with flag x is ignored.
    assertEquals(listOf("avx2", "fpu", "sse4_2"), service.getLinuxCpuFlags("model\t: 1\nflags\t\t: fpu AVX2 sse4_2\nflags\t: x"))
    assertEquals(listOf("avx2", "sse2"), service.getWinCpuFlags("flags: AVX2, SSE2"))
    // The flags from a null cpuinfo text still pass the avx2 check.
    assertTrue(service.hasAvx2(service.getLinuxCpuFlags(null)))
    assertFalse(service.hasAvx2(listOf("sse")))
    assertTrue(service.isAppleMCpu("machdep.cpu.brand_string: Apple M2 Pro"))
    // A virtual M-series machine and an Intel brand do not count, but input with no brand string
    // does.
    assertFalse(service.isAppleMCpu("machdep.cpu.brand_string: Apple M1 (Virtual)"))
    assertFalse(service.isAppleMCpu("machdep.cpu.brand_string: Intel(R) Core(TM) i7"))
    assertTrue(service.isAppleMCpu("x"))
  }
}
