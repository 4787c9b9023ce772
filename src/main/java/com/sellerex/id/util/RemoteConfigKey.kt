/*
 * Lists the remote-config keys and turns a raw config JSONObject into a JsonConfigReader. The tree
 * is flattened first: collectConfig descends only into objects named Android, portraits, the
 * current region tag or the configured game, and records each leaf under its own name with its
 * depth. flattenConfig then copies the chosen values into one flat object, and a JSONException
 * yields a reader built with null.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import org.json.JSONException
import org.json.JSONObject

internal enum class RemoteConfigKey(val key: String) {
    MAINTENANCE("maintenance"),
    FRIENDS_CACHE_LIFETIME("friendsCacheTime"),
    FRIENDS_REFRESH_RATE("friendsRefreshRate"),
    SMS_ENABLED("smsLogin"),
    SMS_REGIONS("smsRegions"),
    NAMES("names"),
    SORT_ORDER("sortOrder"),
    GRADIENTS("gradients"),
    NAME_LENGTH_LIMITS("nameLengthLimits"),
    DISABLE_SOCIAL_FEATURE("disableSocial"),
    MAX_STORED_ACCOUNTS("maxStoredAccounts");

    companion object {
        fun parse(json: JSONObject): JsonConfigReader {
            return try {
                JsonConfigReader(flattenConfig(json))
            } catch (e: JSONException) {
                JsonConfigReader(null)
            }
        }

        private fun flattenConfig(json: JSONObject): JSONObject {
            // Insertion order is kept, and each value carries the depth at which it was found.
            val map = LinkedHashMap<String, Pair<Int, Any>>()
            // Region objects are matched by the name region- followed by the current region.
            collectConfig(map, json, 0, "region-${SupercellId.getCurrentRegion()}")

            val result = JSONObject()
            map.forEach { (key, valueAndNesting) ->
                result.put(key, valueAndNesting.second)
            }
            return result
        }

        private fun collectConfig(map: MutableMap<String, Pair<Int, Any>>, currentConf: JSONObject, depth: Int,
                                  region: String) {
            currentConf.keys().forEach {
                // Nested objects are only descended into, never stored; objects under any other
                // name are skipped with everything inside them.
                when (val value = currentConf.get(it)) {
                    is JSONObject -> {
                        // nested object e. g. regions, so we recursively go deeper
                        if (it.equals("Android", true) || it.equals("portraits", true) ||
                                it.equals(region, true) ||
                                it.equals(SupercellId.sharedServices.config.game, true)) {
                            collectConfig(map, value, depth + 1, region)
                        }
                    }
                    else -> {
                        // check the map to see if we should store the kv pair
                        val existingValueAndNesting = map[it]
                        // Deeper values override shallower ones, and the first value seen wins at
                        // equal depth; with {maintenance: false, Android: {maintenance: true}},
                        // true is kept whichever key is visited first.
                        if (existingValueAndNesting == null || existingValueAndNesting.first < depth) {
                            map[it] = Pair(depth, value)
                        }
                    }
                }
            }
        }
    }
}
