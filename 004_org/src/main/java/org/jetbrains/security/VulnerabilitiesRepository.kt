/*
 * Defines the vulnerability lookup contract and its HTTP implementation. getVulnerabilities sends
 * every requested package, converted to its wire form, in a single JSON POST. It then decodes the
 * answer with Gson as an array of findings and maps each finding back onto the requested Package
 * it equals. reportFalsePositive posts one package and one CVE to a sibling path. Both calls go
 * through post, which opens a fresh Ktor client for each request, passes 4xx errors and
 * cancellation through unchanged, and wraps every other failure in AnalysisException.
 */
package org.jetbrains.security

import com.google.gson.Gson
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CancellationException
import org.jetbrains.security.exceptions.AnalysisException
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType
import org.jetbrains.security.package_.version.SingleVersion
import org.jetbrains.security.problems.vulnerabilities.Vulnerability

/** The vulnerability database: answers with the vulnerable packages among those asked. */
interface VulnerabilitiesRepository {
    suspend fun getVulnerabilities(pkgs: Iterable<Package>): List<VulnerablePackage>
    suspend fun reportFalsePositive(pkg: Package, vulnerability: Vulnerability)
}

/** Sent with every request to the database. */
data class ClientData(val userId: String?, val deviceToken: String, val applicationMode: Int)

enum class ApplicationMode { User, EAP, Nightly, Internal, IdeHeadlessService, IdeCommandLine, ErrorGettingAppMode }

/**
 * The database at [url] + [path], spoken to in JSON: POST the packages, get back the vulnerable ones; POST
 * `path/false-positive` to report a finding. A 4xx answer throws ClientRequestException, any other failure
 * AnalysisException.
 */
class VulnerabilitiesRepositoryServer(private val url: ResourceUrl, private val path: String, private val clientData: ClientData) :
    VulnerabilitiesRepository {

    override suspend fun getVulnerabilities(pkgs: Iterable<Package>): List<VulnerablePackage> {
        val requested = pkgs.toList()
        // An empty input sends no request at all.
        if (requested.isEmpty()) return emptyList()
        val answer = post(path, CheckRequest(clientData, requested.map(::WirePackage)))
        val found = try {
            // Any failure while decoding, including a body that is not a JSON array, is rethrown
            // as AnalysisException.
            gson.fromJson(answer, Array<Finding>::class.java).toList()
        } catch (e: Exception) {
            throw AnalysisException("Unreadable answer of the vulnerability database", e)
        }
        // A finding is kept only when its rebuilt Package equals a requested one, and the
        // requested instance is returned. For example, asking for org:a:1.0 and getting findings
        // for org:a:1.0 and org:b:2.0 yields one VulnerablePackage for org:a:1.0. Missing
        // vulnerabilities become an empty list, and a call to action without newVersion still
        // becomes a CallToAction with a null version.
        return found.mapNotNull { f ->
            requested.find { it == f.pkg.toPackage() }?.let { pkg ->
                VulnerablePackage(pkg, f.vulnerabilities.orEmpty(), f.callToAction?.let { CallToAction(it.newVersion?.let(::SingleVersion)) })
            }
        }
    }

    override suspend fun reportFalsePositive(pkg: Package, vulnerability: Vulnerability) {
        post("$path/false-positive", FalsePositive(clientData, WirePackage(pkg), vulnerability.cve))
    }

    /**
     * use closes the per-call client even on failure; expectSuccess in ktorHttpClient makes
     * non-2xx statuses throw.
     */
    private suspend fun post(path: String, body: Any): String = try {
        ktorHttpClient().use { client ->
            client.post(url.url + path) {
                contentType(ContentType.Application.Json)
                setBody(gson.toJson(body))
            }.bodyAsText()
        }
    } catch (e: ClientRequestException) {
        // 4xx answers surface unchanged as ClientRequestException, while 5xx answers and network
        // errors fall through to AnalysisException.
        throw e
    } catch (e: CancellationException) {
        // Cancellation must propagate unwrapped, or the calling coroutine would not stop when it
        // is cancelled.
        throw e
    } catch (e: Exception) {
        throw AnalysisException("The vulnerability database at ${url.url} failed: ${e.message}", e)
    }

    private data class WirePackage(val type: PackageType, val namespace: String?, val name: String, val version: String) {
        /**
         * The version travels as its plain string value.
         */
        constructor(pkg: Package) : this(pkg.type, pkg.namespace, pkg.name, pkg.version.value)

        fun toPackage() = Package(type, namespace, name, version)
    }

    /**
     * Gson serializes these by field name, so renaming a field changes the JSON sent or expected.
     */
    private data class CheckRequest(val clientData: ClientData, val packages: List<WirePackage>)
    private data class FalsePositive(val clientData: ClientData, val pkg: WirePackage, val cve: String)
    private data class WireCallToAction(val newVersion: String?)
    private data class Finding(val pkg: WirePackage, val vulnerabilities: List<Vulnerability>?, val callToAction: WireCallToAction?)

    private companion object {
        /**
         * Gson is thread-safe, so one instance serves all concurrent calls.
         */
        val gson = Gson()
    }
}
