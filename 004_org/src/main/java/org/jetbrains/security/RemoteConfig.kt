/*
 * Keeps the URL of the vulnerability database, starting from a default and replacing it with the
 * one named in a remote JSON config once the cached entry's expiration passes. getDbUrl is the
 * lazy path: it calls the Ktor-based fetch, which falls back to the default on any exception. A
 * blocking variant reads the same config through OkHttp and Gson, computes expirations at call
 * time and returns its result without caching it.
 */
package org.jetbrains.security

import com.google.gson.Gson
import com.squareup.okhttp.Request
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.time.LocalDateTime
import kotlin.io.use

object RemoteConfig {
    /**
     * Both expirations are evaluated once, when the object initializes, so a fetched URL expires
     * one day after initialization rather than one day after the fetch.
     */
    private val initialExpiration = LocalDateTime.now().plusHours(1)
    private val standardExpiration = LocalDateTime.now().plusDays(1)
    private val localGson = Gson()
    private val logger: Logger = LoggerFactory.getLogger(this::class.java)
    val defaultDbUrl = ResourceUrl("https://vulnerability-search.example", initialExpiration)
    private var cachedDbUrl: ResourceUrl = defaultDbUrl
    private val request = Request.Builder().url(configUrl).build()

    // Refreshes the cached URL from the remote config once it has expired
    suspend fun getDbUrl(): ResourceUrl {
        if (cachedDbUrl.expiration < LocalDateTime.now()) {
            cachedDbUrl = obtainDbUrlOrDefault()
        }
        return cachedDbUrl
    }

    fun setDbUrl(newDbUrl: ResourceUrl) {
        cachedDbUrl = newDbUrl
    }

    suspend fun obtainDbUrlOrDefault(): ResourceUrl =
        try {
            val urlConfig = ktorHttpClient().use { client ->
                val response: HttpResponse = client.get(configUrl)
                response.body<UrlConfig>()
            }
            ResourceUrl(urlConfig.db.url, standardExpiration)
        } catch (e: Exception) {
            // Any failure returns defaultDbUrl, which keeps the one-hour expiration set at
            // initialization.
            logger.warn("Couldn't RemoteConfig#obtainDbUrlOrDefault", e); defaultDbUrl
        }

    private const val configUrl = "https://config.example/config/vs.json"

    fun obtainDbUrlOrDefaultSync(): ResourceUrl =
        try {
            val remoteFileContent = getResponseStringSafely(client = defaultHttpClient(), request = request)
            val urlConfig = localGson.fromJson<UrlConfig>(
                """$remoteFileContent""".trimIndent(),
                UrlConfig::class.java,
            )
            ResourceUrl(urlConfig.db.url, LocalDateTime.now().plusDays(1))
        } catch (e: Exception) {
            logger.warn("Couldn't RemoteConfig#obtainDbUrlOrDefaultSync", e)
            // This fallback expires 30 minutes after the failure.
            ResourceUrl("https://vulnerability-search.example", LocalDateTime.now().plusMinutes(30))
        }
}
