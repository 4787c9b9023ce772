/*
 * Models one linked game system with a required system name and an optional username, progress
 * list and deep link. It is built from a JSON object or from a Parcel, and written back out to
 * JSON or to a Parcel. The JSON keys differ from the property names: "system" maps to game and
 * "deeplink" maps to linkUrl. parseList builds a whole list from a JSON array.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdConnectedSystem private constructor (
    val game: String,
    val username: String?,
    val progress: List<String>?,
    val linkUrl: String?
) : KParcelable {

    /**
     * Only "system" is required; getString throws JSONException if it is missing. An absent
     * username or deeplink becomes null, and so does a username or deeplink that is not a string.
     * A missing progress array also becomes null.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("system"),
        jsonObject.stringOrNull("username"),
        jsonObject.optJSONArray("progress").parseProgress(),
        jsonObject.stringOrNull("deeplink")
    )

    @Throws(JSONException::class)
    fun toJson() = JSONObject()
        .apply {
            put("system", game)
            username?.let { put("username", it) }
            // Copies progress into a new JSONArray, so an empty list is still written as an empty
            // array, while a null list is left out.
            progress?.let { progress -> JSONArray().also { progressArray -> progress.forEach { progressArray.put(it) }}.also { put("progress", it) }}
            linkUrl?.let { put("deeplink", it) }
        }

    /**
     * Reads fields in the same order writeToParcel writes them (game, username, progress,
     * linkUrl); changing one order without the other shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        game = parcel.readString()!!,
        username = parcel.readString(),
        progress = parcel.createStringArrayList(),
        linkUrl = parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(game)
        writeString(username)
        writeStringList(progress)
        writeString(linkUrl)
    }

    override fun describeContents(): Int = 0


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<IdConnectedSystem> = IdConnectedSystemCreator()

        /**
         * getJSONObject throws on any element that is not an object, so one bad entry fails the
         * whole list.
         */
        fun parseList(data: JSONArray): List<IdConnectedSystem> {
            return (0 until data.length())
                .map { i -> IdConnectedSystem(data.getJSONObject(i)) }
        }

        private fun JSONObject.stringOrNull(name: String) = (opt(name) as? String)
        /**
         * Non-string elements become empty strings instead of being dropped, so the list keeps the
         * array's length: ["a", 3] yields ["a", ""].
         */
        private fun JSONArray?.parseProgress() = this?.let { data ->
            (0 until data.length()).map { i -> (data.opt(i) as? String).orEmpty() }
        }
    }

}
