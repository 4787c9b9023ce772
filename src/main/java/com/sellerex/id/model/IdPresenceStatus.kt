/*
 * Pairs a system name with an optional username. It is built from JSON, where "system" is required
 * and "username" is optional, or read from a Parcel in the same field order writeToParcel uses.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONException
import org.json.JSONObject

data class IdPresenceStatus private constructor (
    val system: String,
    val username: String?
) : KParcelable {

    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("system"),
        jsonObject.stringOrNull("username")
    )

    /**
     * The !! on system relies on writeToParcel having written a non-null string.
     */
    constructor(parcel: Parcel) : this(
        system = parcel.readString()!!,
        username = parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(system)
        writeString(username)
    }

    override fun describeContents(): Int = 0

    companion object {

        /**
         * Returns null both for an absent key and for a value that is not a string.
         */
        private fun JSONObject.stringOrNull(name: String) = (opt(name) as? String)
        @JvmField
        val CREATOR: Parcelable.Creator<IdPresenceStatus> = IdPresenceStatusCreator()
    }

}
