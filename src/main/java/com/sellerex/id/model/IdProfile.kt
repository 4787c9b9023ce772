/*
 * Holds a user's profile: an id, an optional name and avatar, the time from which each of them may
 * be changed, links, two flags, and the available and connected systems. It is built from a JSON
 * object or from a Parcel. In the JSON, missing required keys throw and optional ones get
 * defaults. writeToParcel writes fields in the order the Parcel constructor reads them. The
 * change-allowed checks compare the stored dates with the current time.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.sellerex.id.ui.onboarding.BlankTextHelper
import com.sellerex.id.util.KParcelable
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

data class IdProfile(
    val scid : String,
    val name : String?,
    val nameChangeAllowed : Date,
    val avatarImage : String?,
    val avatarChangeAllowed : Date,
    val qrCodeURL : String?,
    val universalLink : String,
    val forcedOfflineStatus : Boolean,
    val blockIncomingFriendRequests : Boolean,
    val availableSystems : List<IdSystem>,
    val connectedSystems : List<IdConnectedSystem>
) : KParcelable {

    /**
     * Name and avatar are read from the nested objects "name" and "avatarImage", under the keys
     * "name" and "image". Their change-allowed dates come from "changeAllowed" in those same
     * objects. A missing blockIncomingFriendRequests defaults to false. A missing scid,
     * universalLink, forcedOfflineStatus, availableSystems or connectedSystems throws
     * JSONException.
     */
    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
        scid = data.getString("scid"),
        name = data.optStringOf("name","name"),
        nameChangeAllowed = data.changeAllowedDate("name"),
        avatarImage = data.optStringOf("avatarImage","image"),
        avatarChangeAllowed = data.changeAllowedDate("avatarImage"),
        qrCodeURL = data.opt("qrCodeURL") as? String,
        universalLink = data.getString("universalLink"),
        forcedOfflineStatus = data.getBoolean("forcedOfflineStatus"),
        blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false,
        availableSystems = IdSystem.fromJsonArray(data.getJSONArray("availableSystems")),
        connectedSystems = IdConnectedSystem.parseList(data.getJSONArray("connectedSystems"))
    )

    /**
     * Each read must match writeToParcel position by position; reordering either side misassigns
     * every later field.
     */
    constructor(parcel: Parcel) : this(
        scid = parcel.readString()!!,
        name = parcel.readString(),
        nameChangeAllowed = Date(parcel.readLong()),
        avatarImage = parcel.readString(),
        avatarChangeAllowed = Date(parcel.readLong()),
        qrCodeURL = parcel.readString(),
        universalLink = parcel.readString()!!,
        forcedOfflineStatus = ParcelCompat.readBoolean(parcel),
        blockIncomingFriendRequests = ParcelCompat.readBoolean(parcel),
        availableSystems = parcel.createTypedArrayList(IdSystem.CREATOR)!!,
        connectedSystems = parcel.createTypedArrayList(IdConnectedSystem.CREATOR)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(scid)
        writeString(name)
        // Dates are stored as epoch milliseconds and rebuilt with Date(long) when read back.
        writeLong(nameChangeAllowed.time)
        writeString(avatarImage)
        writeLong(avatarChangeAllowed.time)
        writeString(qrCodeURL)
        writeString(universalLink)
        ParcelCompat.writeBoolean(dest, forcedOfflineStatus)
        ParcelCompat.writeBoolean(dest, blockIncomingFriendRequests)
        // The typed lists are read back through IdSystem.CREATOR and IdConnectedSystem.CREATOR.
        writeTypedList(availableSystems)
        writeTypedList(connectedSystems)
    }

    override fun describeContents(): Int = 0

    /**
     * True once the current time reaches or passes nameChangeAllowed, so a date that defaulted to
     * the time of parsing counts as already allowed.
     */
    fun isNameChangeAllowed(): Boolean = Date().compareTo(nameChangeAllowed) >= 0

    /**
     * Uses the same rule as the name check, applied to avatarChangeAllowed.
     */
    fun isAvatarChangeAllowed(): Boolean = Date().compareTo(avatarChangeAllowed) >= 0

    /**
     * Negates BlankTextHelper.isEitherEmpty applied to name and avatarImage.
     */
    fun isProfileComplete(): Boolean = !BlankTextHelper.isEitherEmpty(name, avatarImage)


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<IdProfile> = IdProfileCreator()

        // Null when the nested object is missing or the value is not a string.
        private fun JSONObject.optStringOf(nestedObjectName: String, name: String) = optJSONObject(nestedObjectName)?.opt(name) as? String

        // Falls back to the current time when no usable timestamp is present
        private fun JSONObject.changeAllowedDate(nestedObjectName: String) = Date(optJSONObject(nestedObjectName)?.opt("changeAllowed")
            ?.let { changeAllowed ->
                when(changeAllowed) {
                    is Int -> changeAllowed.toLong()
                    is Long -> changeAllowed
                    else -> null
                }
            } ?: Date().time
        )
    }

}
