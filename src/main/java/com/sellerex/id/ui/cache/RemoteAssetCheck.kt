/*
 * Fetches a JSON document over HTTPS without caching and passes it to the shared localization
 * loader, then to the owner.
 */
package com.sellerex.id.ui.cache

import android.net.TrafficStats
import com.sellerex.id.SupercellId
import org.json.JSONObject
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class RemoteAssetCheck(private val owner: LocalizationLoader, private val url: String) {
    fun check() {
        TrafficStats.setThreadStatsTag(10000)

        val connection = (URL(url).openConnection() as HttpsURLConnection).apply {
            useCaches = false
        }
        // Blocks until the whole body is read, so check must run off the main thread.
        val result = connection.inputStream.bufferedReader().use { it.readText() }
        val response = JSONObject(result)

        SupercellId.sharedServices.localizationLoader.update(response)
        owner.handleResponse(response)
    }
}
