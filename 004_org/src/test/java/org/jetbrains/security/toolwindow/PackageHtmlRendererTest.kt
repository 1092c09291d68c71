/*
 * Tests the HTML helpers of the package preview: the markup of the vulnerability list and the
 * reading of the preview's link descriptions.
 */
package org.jetbrains.security.toolwindow

import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import org.jetbrains.security.toolwindow.preview.PackageHtmlRenderer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PackageHtmlRendererTest {
    @Test
    fun `vulnerability list links each CVE, falling back to the advisory page, and link descriptions read back`() {
        val log4shell = Vulnerability("CVE-2021-44228", " Log4Shell ", 10.0f, "", null)
        val other = Vulnerability("CVE-1", "x", 5.0f, "https://example.org/1", null)
        // A blank reference links to the advisory page built from the CVE id, and a given
        // reference is used as is. The score prints as 10.0 and the title keeps its spaces.
        assertEquals(
            "<ul><li><a href=\"https://advisory.checkmarx.net/advisory/vulnerability/CVE-2021-44228\">CVE-2021-44228</a> 10.0 Log4Shell </li>" +
                "<li><a href=\"https://example.org/1\">CVE-1</a> 5.0 x </li></ul>",
            PackageHtmlRenderer.getVulnerabilityList(listOf(log4shell, other))
        )
        // Twelve entries render only ten list items, so the list is cut at ten.
        assertEquals(10, Regex("<li>").findAll(PackageHtmlRenderer.getVulnerabilityList(List(12) { other })).count())
        // A false-positive description is the prefix, a bar and the CVE id; a copy description is
        // its prefix directly followed by the version.
        assertTrue(PackageHtmlRenderer.isFalsePositiveUrlDescription("#false-positive|X"))
        assertEquals("X", PackageHtmlRenderer.getCveIdFromDescription("#false-positive|X"))
        assertFalse(PackageHtmlRenderer.isCallToActionUrlDescription("https://checkmarx.com"))
        assertEquals("2.17.1", PackageHtmlRenderer.getCallToAction("#copyCall2action2.17.1"))
    }
}
