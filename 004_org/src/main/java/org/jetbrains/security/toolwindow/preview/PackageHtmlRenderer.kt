/*
 * Builds HTML strings, with kotlinx.html builders, that describe a package's security status and
 * lists its vulnerabilities. The status header picks a renderer by the status type, and the
 * vulnerable and safe titles share one span-based title with a logo appended. Some link hrefs
 * carry an action: a fixed prefix followed by a payload. The prefix helpers recognize such a
 * description and strip the prefix to recover the payload.
 */
package org.jetbrains.security.toolwindow.preview

import kotlinx.html.BODY
import kotlinx.html.HtmlBlockTag
import kotlinx.html.SPAN
import kotlinx.html.a
import kotlinx.html.b
import kotlinx.html.body
import kotlinx.html.br
import kotlinx.html.div
import kotlinx.html.html
import kotlinx.html.li
import kotlinx.html.span
import kotlinx.html.style
import kotlinx.html.stream.createHTML
import kotlinx.html.ul

import org.jetbrains.security.getReference
import org.jetbrains.security.package_.Package
import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import org.jetbrains.security.service.PackageStatus
import org.jetbrains.security.service.Safe
import org.jetbrains.security.service.Unchecked
import org.jetbrains.security.service.Vulnerable

internal object PackageHtmlRenderer {
    /**
     * The Unchecked branch returns plain text, not an HTML document.
     */
    fun renderPackageStatusHeader(packageStatus: PackageStatus): String = when (packageStatus) {
        is Vulnerable -> renderVulnerableTitle(packageStatus)
        is Safe -> renderSafeTitle(packageStatus)
        is Unchecked -> "Unchecked"
    }

    /**
     * This function returns HTML code that  describes a vulnerability package.
     */
    private fun renderVulnerableTitle(vulnerable: Vulnerable): String {
        val vPackage = vulnerable.vulnerablePackage
        return createHTML().html {
            body {
                packageTitle(this, vPackage.pkg) {
                    +" is vulnerable"
                    checkmarxLogo(this)
                }
                // The upgrade hint and copy link appear only when there is a call to action and it
                // carries a new version; otherwise the result is the title alone.
                val safeVersion = vPackage.callToAction?.newVersion
                if (safeVersion != null) {
                    +"Upgrade to ${safeVersion.value}${FOUR_PROPER_SPACES}"
                    br {}
                    br {}
                    // The href is the copy prefix followed by the version, which getCallToAction
                    // later strips back off.
                    a(href = "${COPY_VERSION_REF_DESCRIPTION}${safeVersion}") {
                        +COPY_SAFE_VERSION_TEXT
                    }
                }
            }
        }
    }

    internal fun checkmarxLogo(block: HtmlBlockTag) {
        block.div {
            style = "float:right;"
            +"Results powered by"
            a(href = "https://checkmarx.com") {
                +" Checkmarx"
            }
            // \u00a9 copyright symbol
            +" \u00a9"
        }
    }

    /**
     * The add block runs inside the span after the package coordinates, so suffixes like " is
     * safe" and the logo follow the bold name. With a null namespace the coordinates start with a
     * bare colon, as in ":lib:1.0".
     */
    private fun packageTitle(body: BODY, pkg: Package, add: SPAN.() -> Unit = {}) {
        body.span {
            +"Dependency"
            b {
                +" ${pkg.namespace ?: ""}:${pkg.name}:${pkg.version.value}"
            }
            +" from ${pkg.type.name}"
            add()
        }
    }

    private fun renderSafeTitle(pPackage: Safe) = createHTML().html {
        body {
            packageTitle(this, pPackage.pkg) {
                +" is safe"
                checkmarxLogo(this)
            }
        }
    }

    @JvmField
    val FOUR_PROPER_SPACES = "&nbsp;&nbsp;&nbsp;&nbsp;"

    fun isFalsePositiveUrlDescription(description: String): Boolean =
        description.startsWith(REPORT_FALSE_POSITIVE_DESCRIPTION_PREFIX)

    fun getCveIdFromDescription(description: String): String {
        // The assert only runs when JVM assertions are enabled. Otherwise a non-matching
        // description still loses its first 16 characters.
        assert(isFalsePositiveUrlDescription(description))
        return description.drop(REPORT_FALSE_POSITIVE_DESCRIPTION_PREFIX.length)
    }

    private const val REPORT_FALSE_POSITIVE_DESCRIPTION_PREFIX = "#false-positive|"

    @JvmField
    val COPY_SAFE_VERSION_TEXT = "Copy safe version to clipboard"

    @JvmField
    val COPY_VERSION_REF_DESCRIPTION = "#copyCall2action"

    /**
     * createHTML(false) turns off pretty-printing, so the list is emitted without added line
     * breaks or indentation.
     */
    fun getVulnerabilityList(vulnerabilities: List<Vulnerability>): String = createHTML(false).ul {
        // At most the first ten vulnerabilities are rendered, and any beyond that are left out
        // silently.
        vulnerabilities.take(10).forEach { vulnerability ->
            li {
                a(href = vulnerability.getReference()) {
                    +vulnerability.cve
                }
                +" ${vulnerability.cvssScore}"
                +" ${vulnerability.title.trim()} "
            }
        }
    }

    fun isCallToActionUrlDescription(urlDescription: String): Boolean {
        return urlDescription.startsWith(COPY_VERSION_REF_DESCRIPTION)
    }

    /**
     * No prefix check is made here, so callers test with isCallToActionUrlDescription first. For
     * example, "#copyCall2action1.2.3" yields "1.2.3".
     */
    fun getCallToAction(urlDescription: String): String {
        return urlDescription.drop(COPY_VERSION_REF_DESCRIPTION.length)
    }


}
