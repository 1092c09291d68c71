package org.jetbrains.security

import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.gson.gson
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit

/** A URL of a remote resource, valid until [expiration]. */
data class ResourceUrl(val url: String, val expiration: LocalDateTime)

/** The remote config: `{"db":{"url":"…"}}`. */
data class UrlConfig(val db: DbConfig)

data class DbConfig(val url: String)

private const val TIMEOUT_MS = 10_000L

/** A new client for each use (close it): JSON through gson, non-2xx answers throw. */
fun ktorHttpClient(): HttpClient = HttpClient(CIO) {
    expectSuccess = true
    install(ContentNegotiation) { gson() }
    install(HttpTimeout) {
        requestTimeoutMillis = TIMEOUT_MS
        connectTimeoutMillis = TIMEOUT_MS
    }
}

fun defaultHttpClient(): OkHttpClient = OkHttpClient().apply {
    setConnectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
    setReadTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
}

/** The body of a 2xx answer, else null; the body is always closed. */
fun getResponseStringSafely(client: OkHttpClient, request: Request): String? {
    val response = client.newCall(request).execute()
    return response.body().use { body -> if (response.isSuccessful) body.string() else null }
}
