/*
 * Records a registration started with an email or a phone number, plus marketing consent, and
 * carries it through parcels and JSON. Parcel order is email, phone, consent byte, and
 * writeToParcel must stay in step with the parcel constructor.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class IdPendingRegistration(
    val email: String?,
    val phone: String?,
    val acceptMarketing: Boolean
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<IdPendingRegistration> {
        @JvmStatic
        fun initWithEmail(email: String, acceptMarketing: Boolean): IdPendingRegistration {
            return IdPendingRegistration(email = email, phone = null, acceptMarketing = acceptMarketing)
        }

        @JvmStatic
        fun initWithPhone(phone: String): IdPendingRegistration {
            return IdPendingRegistration(email = null, phone = phone, acceptMarketing = false)
        }

        override fun createFromParcel(parcel: Parcel): IdPendingRegistration {
            return IdPendingRegistration(parcel)
        }

        override fun newArray(size: Int): Array<IdPendingRegistration?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Consent travels as one byte: writeToParcel writes 1 or 0, and any nonzero byte reads back as
     * true.
     */
    constructor(parcel: Parcel) : this(
        email = parcel.readString(),
        phone = parcel.readString(),
        acceptMarketing = parcel.readByte() != 0.toByte()
    )

    constructor(jsonObject: JSONObject) : this(
        email = jsonObject.opt("email") as? String,
        phone = jsonObject.opt("phone") as? String,
        acceptMarketing = jsonObject.opt("acceptMarketing") as? Boolean ?: false
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeByte(if (acceptMarketing) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null contact leaves its key out, because JSONObject.put with a null value removes the key;
     * the JSON constructor reads the gap back as null.
     */
    fun toJSONObject(): JSONObject {
        val obj = JSONObject()

        obj.put("email", email)
        obj.put("phone", phone)
        obj.put("acceptMarketing", acceptMarketing)

        return obj
    }
}
