/*
 * Represents how the user relates to another player: a stranger, or an acquaintance with a request
 * sent, a request received or a friendship, each acquaintance carrying a timestamp. fromJson reads
 * a status string and an optional timestamp. writeToParcel stores the matching RelationshipState
 * name, plus the timestamp for acquaintances, for the registered CREATOR to restore.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.Locale

sealed class IdRelationshipStatus : KParcelable {
    sealed class Acquaintance(
            val timestamp: Date
    ) : IdRelationshipStatus() {
        class RequestSent(timestamp: Date) : Acquaintance(timestamp)

        class RequestReceived(timestamp: Date) : Acquaintance(timestamp)

        class Friends(timestamp: Date) : Acquaintance(timestamp)
    }

    object Strangers : IdRelationshipStatus()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The state name identifies the subclass; acquaintances also carry their timestamp
        dest.writeString(RelationshipState.values().first { it.klass == javaClass }.name)

        if (this is Acquaintance) dest.writeLong(timestamp.time)
    }

    override fun describeContents() = 0

    companion object {
        fun fromJson(jsonObject: JSONObject): IdRelationshipStatus {
            // The timestamp is used only when it is a JSON Int or Long, taken as epoch
            // milliseconds by Date; any other type, or JSON null, leaves it null.
            val timestamp = jsonObject.opt("timestamp")
                    ?.takeIf { it != JSONObject.NULL }
                    ?.let {
                        when (it) {
                            is Int -> it.toLong()
                            is Long -> it
                            else -> null
                        }
                    }
                    ?.let { Date(it) }

            // Status is upper-cased, so {"status":"friend","timestamp":1500} gives
            // Friends(Date(1500)). An unknown status makes valueOf throw IllegalArgumentException,
            // and an acquaintance status without a usable timestamp throws JSONException.
            return when (RelationshipState.valueOf(jsonObject.getString("status").toUpperCase(Locale.ENGLISH))) {
                RelationshipState.STRANGER -> Strangers
                RelationshipState.REQUEST_SENT -> {
                    Acquaintance.RequestSent(timestamp ?: throw JSONException("Invalid JSON"))
                }
                RelationshipState.REQUEST_RECEIVED -> {
                    Acquaintance.RequestReceived(timestamp ?: throw JSONException("Invalid JSON"))
                }
                RelationshipState.FRIEND -> {
                    Acquaintance.Friends(timestamp ?: throw JSONException("Invalid JSON"))
                }
            }
        }

        @JvmField val CREATOR: Parcelable.Creator<IdRelationshipStatus> = RelationshipStatusCreator()
    }
}
