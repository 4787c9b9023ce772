/*
 * Reads typed values by RemoteConfigKey from an optional JSON object, returning defaults instead
 * of failing when the object or key is absent.
 */
package com.sellerex.id.util

import org.json.JSONObject

/**
 * Utility class which abstracts some JSON logic away that's needed to get certain values.
 */
internal class JsonConfigReader(private val json: JSONObject?) {
    fun getBoolean(key: RemoteConfigKey): Boolean {
        return json?.opt(key.key) as? Boolean ?: false
    }

    /**
     * Only Long and Int values count; a Double such as 3.0, or a string, returns 0.
     */
    fun getLong(key: RemoteConfigKey): Long = when (val value = json?.opt(key.key)) {
        is Long -> value
        is Int -> value.toLong()
        else -> 0
    }

    fun getStringList(key: RemoteConfigKey): List<String>? {
        val array = json?.optJSONArray(key.key) ?: return null
        val list = ArrayList<String>()
        for (i in 0 until array.length()) {
            // Non-string elements are skipped, so ["a", 1, "b"] gives [a, b].
            array.opt(i).let { if(it is String) list.add(it) }
        }
        return list
    }

    fun getIntList(key: RemoteConfigKey): List<Int>? {
        val array = json?.optJSONArray(key.key) ?: return null
        val list = ArrayList<Int>()
        for (i in 0 until array.length()) {
            // Unlike getStringList, an element that cannot be read as an int throws JSONException.
            list.add(array.getInt(i))
        }
        return list
    }

    override fun toString() = json.toString()
}
