/*
 * Holds one account and converts it to and from an Android Parcel and a JSON object. The Parcel
 * constructor and writeToParcel share one field order, and toJsonObject writes the keys the JSON
 * constructor reads, so either round trip rebuilds an equal account.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.PhoneNumberUtils
import org.json.JSONException
import org.json.JSONObject

data class IdAccount(val supercellId: String,
                     val email: String?,
                     val phone: String?,
                     val playerId: String?,
                     val scidToken: String,
                     val error: String? = null,
                     val rememberMe: Boolean = false) : KParcelable {

    // The profile can only be shown for accounts that carry a token.
    internal val canShowProfile: Boolean = !scidToken.isBlank()

    /**
     * Must read in writeToParcel's order; a null first or fifth string throws NullPointerException
     * through !!.
     */
    constructor(parcel: Parcel): this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString(),
            ParcelCompat.readBoolean(parcel))

    /**
     * Only scid is required, and getString throws JSONException when it is absent; for the other
     * keys JSON null or a wrong type becomes null, then scidToken falls back to "" and rememberMe
     * to false.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject): this(
            jsonObject.getString("scid"),
            jsonObject.opt("email").takeUnless { it == JSONObject.NULL } as? String,
            jsonObject.opt("phone").takeUnless { it == JSONObject.NULL } as? String,
            jsonObject.opt("playerId").takeUnless { it == JSONObject.NULL } as? String,
            jsonObject.opt("scidToken").takeUnless { it == JSONObject.NULL } as? String ?: "",
            jsonObject.opt("error").takeUnless { it == JSONObject.NULL } as? String,
            jsonObject.opt("rememberMe").takeUnless { it == JSONObject.NULL } as? Boolean ?: false)


    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(supercellId)
        dest.writeString(email)
        dest.writeString(phone)
        dest.writeString(playerId)
        dest.writeString(scidToken)
        dest.writeString(error)
        ParcelCompat.writeBoolean(dest, rememberMe)
    }

    /**
     * Null fields are left out, and the JSON constructor reads an absent key back as null.
     */
    fun toJsonObject(): JSONObject {
        return JSONObject().apply {
            put("scid", supercellId)
            email?.let { put("email", it) }
            phone?.let { put("phone", it) }
            playerId?.let { put("playerId", it) }
            put("scidToken", scidToken)
            error?.let { put("error", it) }
            put("rememberMe", rememberMe)
        }
    }

    /**
     * Email is preferred; otherwise the phone goes through PhoneNumberUtils.formatForDisplay, and
     * the result is null when both are missing.
     */
    internal fun emailOrPhoneNumber(): String? = email ?: phone?.let { PhoneNumberUtils.formatForDisplay(it) }


    companion object {
        @JvmField val CREATOR: Parcelable.Creator<IdAccount> = IdAccountCreator()
    }
}
