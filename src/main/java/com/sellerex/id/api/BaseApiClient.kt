/*
 * Sends form-encoded HTTPS POST requests on the IO dispatcher and unwraps the JSON envelope the
 * server returns. configure sets the base URL and default bearer token, which post reads to build
 * the address and Authorization header before returning a Deferred JSON object. handleResponse
 * throws ApiError when "ok" is false, and handleResponseData and extractDataAndWarnings build on
 * it to return "data" and any string warnings.
 */
package com.sellerex.id.api

import android.net.TrafficStats
import com.sellerex.id.SupercellId
import com.sellerex.id.util.failWith
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * Base class for API clients.
 */
abstract class BaseApiClient(url: String, authToken: String?) {

    private val className: String = javaClass.simpleName

    /**
     * Base URL for API requests.
     */
    protected lateinit var baseUrl: String

    /**
     * Bearer token sent in the Authorization header.
     */
    protected var authToken: String? = null

    init {
        configure(url, authToken)
    }

    fun configure(url: String, authToken: String?) {
        this.baseUrl = url.trimEnd('/')
        this.authToken = authToken
    }

    open fun post(url: String, data: Map<String, String>? = null, authToken: String? = null): Deferred<JSONObject> =
        GlobalScope.async(Dispatchers.IO) {

            TrafficStats.setThreadStatsTag(0x2710)

            val requestUrl = "$baseUrl/${url.trim('/')}"

            // A plain http URL does not yield an HttpsURLConnection, so the cast gives null and an
            // IOException is thrown.
            val connection = URL(requestUrl).openConnection() as? HttpsURLConnection ?: throw IOException("Cannot open connection")
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Accept-Language", AcceptLanguageHeader.buildAcceptLanguage(SupercellId.sharedServices.config.locale))

            (authToken ?: this@BaseApiClient.authToken)?.let {
                // A per-call token overrides the stored one; an empty token is skipped, and no
                // Authorization header is sent while forcedView is "login".
                if ((it.isNotEmpty()) && SupercellId.forcedView != "login") {
                    connection.setRequestProperty("Authorization", "Bearer $it")
                }
            }

            data?.let { data ->
                val encodedData = buildQuery(data).toByteArray()
                // Fixed-length mode sends a Content-Length header and streams the body instead of
                // buffering it first.
                connection.setFixedLengthStreamingMode(encodedData.size)
                connection.outputStream.use {
                    it.write(encodedData)
                    it.flush()
                }
            }

            // Only 200 and 201 count as success; any other code raises ApiServerException carrying
            // that code.
            if ((connection.responseCode != HttpURLConnection.HTTP_OK) && (connection.responseCode != HttpURLConnection.HTTP_CREATED)) {
                throw ApiServerException("Wrong response code $url ${connection.responseCode}", connection.responseCode)
            }

            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        }.failWith(LogErrorLambda(this))

    internal fun handleResponseData(json: JSONObject): JSONObject = handleResponse(json).getJSONObject("data")

    internal fun extractDataAndWarnings(json: JSONObject) = Pair(
        handleResponseData(json),
        json.optJSONArray("warnings")?.let { warnings ->
            mutableListOf<String>().apply {
                for (i in 0 until warnings.length()) {
                    val warning = warnings.opt(i)
                    // Non-string entries, such as numbers or JSON nulls, are left out of the list.
                    if (warning != null && warning != JSONObject.NULL && warning is String) {
                        add(warning)
                    }
                }
            }
        } ?: listOf()
    )

    companion object {
        @JvmStatic
        internal fun handleResponse(json: JSONObject): JSONObject {
            val isOk = json.getBoolean("ok")

            if (!isOk) {
                val error = json.optString("error", "generic")
                throw ApiError(error)
            }

            return json
        }
    }

    private fun buildQuery(data: Map<String, String>): String {
        return data.entries.joinToString(separator = "&", transform = FormEncodeEntry)
    }
}
