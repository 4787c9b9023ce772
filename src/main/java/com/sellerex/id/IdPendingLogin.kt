/*
 * Records a login started with either an email or a phone number, plus the remember choice, and
 * carries it through parcels and JSON. The two factories set exactly one contact field and leave
 * the other null.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import org.json.JSONObject

data class IdPendingLogin(val email: String?, val phone: String?, val remember: Boolean) :
    Parcelable {
    companion object CREATOR : Parcelable.Creator<IdPendingLogin> {
        @JvmStatic
        fun initWithEmail(email: String, remember: Boolean): IdPendingLogin {
            return IdPendingLogin(email = email, phone = null, remember = remember)
        }

        @JvmStatic
        fun initWithPhone(phone: String, remember: Boolean): IdPendingLogin {
            return IdPendingLogin(email = null, phone = phone, remember = remember)
        }

        override fun createFromParcel(parcel: Parcel): IdPendingLogin {
            return IdPendingLogin(parcel)
        }

        override fun newArray(size: Int): Array<IdPendingLogin?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in the order writeToParcel writes (email, phone, remember); changing one side alone
     * corrupts the restored value.
     */
    constructor(parcel: Parcel) : this(
        email = parcel.readString(),
        phone = parcel.readString(),
        remember = ParcelCompat.readBoolean(parcel)
    )

    /**
     * Absent or wrongly typed keys give null contacts and remember false; toJSONObject leaves null
     * contacts out, since put with null removes the key.
     */
    constructor(jsonObject: JSONObject) : this(
        email = jsonObject.opt("email") as? String,
        phone = jsonObject.opt("phone") as? String,
        remember = jsonObject.opt("remember") as? Boolean ?: false
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(phone)
        ParcelCompat.writeBoolean(parcel, remember)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun toJSONObject(): JSONObject {
        val obj = JSONObject()

        obj.put("email", email)
        obj.put("phone", phone)
        obj.put("remember", remember)

        return obj
    }
}
