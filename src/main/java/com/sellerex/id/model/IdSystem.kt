/*
 * Describes a connected system by its name, with an optional Android app store link and an
 * optional deep link, and converts it to and from JSON and Parcel. toJson writes the same keys
 * that the JSON constructor reads and leaves out absent links, so the two round-trip.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONObject

data class IdSystem private constructor(
        val name: String,
        val appStoreLink: String?,
        val deepLink: String?
) : KParcelable {

    constructor(data: JSONObject) : this(
            data.getString("system"),
            data.optJSONObject("appStoreLinks")?.opt("android") as? String,
            data.opt("deeplink") as? String
    )

    internal fun toJson() = JSONObject().apply {
        put("system", name)
        if (appStoreLink != null) put("appStoreLinks", JSONObject().apply {
            put("android", appStoreLink)
        })
        putOpt("deeplink", deepLink)
    }

    /**
     * The write order here must match the reads in the Parcel constructor; name is read back with
     * !!, so it must be non-null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(appStoreLink)
        dest.writeString(deepLink)
    }

    override fun describeContents() = 0

    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString(),
            source.readString()
    )

    companion object {
        // A missing system key throws JSONException out of this call; elements that are not
        // objects are skipped.
        internal fun fromJsonArray(data: JSONArray): List<IdSystem> =
                (0 until data.length())
                        .mapNotNull { data.optJSONObject(it) }
                        .mapNotNull { IdSystem(it) }

        @JvmField
        val CREATOR: Parcelable.Creator<IdSystem> = IdSystemCreator()
    }
}
