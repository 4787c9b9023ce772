/*
 * Holds the systems a user may connect and the names of the systems already connected, parsed
 * leniently from JSON or restored from a Parcel. A missing array becomes an empty list, so neither
 * list is ever null. writeToParcel writes available systems before connected names, the same order
 * the Parcel constructor reads them.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdInfo private constructor (
    val availableSystems: List<IdSystem>,
    val connectedSystems: List<String>
) : KParcelable {

    /**
     * The !! relies on writeToParcel having written non-null lists, which the non-null property
     * types ensure.
     */
    constructor(parcel: Parcel) : this(
        availableSystems = parcel.createTypedArrayList(IdSystem.CREATOR)!!,
        connectedSystems = parcel.createStringArrayList()!!
    )

    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
        data.optJSONArray("availableSystems").parseAvailableSystems(),
        data.optJSONArray("connectedSystems").parseConnectedSystems()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(availableSystems)
        writeStringList(connectedSystems)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<IdInfo> = IdInfoCreator()

        /**
         * Elements that are not JSON objects are skipped, so the result can be shorter than the
         * array.
         */
        private fun JSONArray?.parseAvailableSystems(): List<IdSystem> = this?.let {
            (0 until this.length()).mapNotNull { i ->
                this
                    .optJSONObject(i)
                    ?.let { IdSystem(it) }
            }
        }.orEmpty()

        /**
         * Keeps only the "system" string of each object element and drops the rest:
         * [{"system":"x"},{"other":1}] yields ["x"].
         */
        private fun JSONArray?.parseConnectedSystems(): List<String> = this?.let {
            (0 until this.length()).mapNotNull { i ->
                this
                    .optJSONObject(i)
                    ?.opt("system")
                    ?.let { it as? String }
            }
        }.orEmpty()
    }
}
