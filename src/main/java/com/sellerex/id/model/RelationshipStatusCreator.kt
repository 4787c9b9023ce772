/*
 * Restores an IdRelationshipStatus from a parcel. It first reads a state name, uppercases it with
 * an English locale and maps it to RelationshipState. Each state other than stranger then reads
 * one long, used as the date's milliseconds.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import java.util.Date
import java.util.Locale

class RelationshipStatusCreator : Parcelable.Creator<IdRelationshipStatus> {
    /**
     * A null string throws ParcelFormatException, and an unknown name makes valueOf throw. Reads
     * must follow the order in which the values were written.
     */
    override fun createFromParcel(parcel: Parcel) = when (parcel.readString()?.let {
        RelationshipState.valueOf(it.uppercase(Locale.ENGLISH))
    } ?: throw ParcelFormatException("Invalid parcel")) {
        RelationshipState.STRANGER -> IdRelationshipStatus.Strangers
        RelationshipState.REQUEST_SENT -> IdRelationshipStatus.Acquaintance.RequestSent(Date(parcel.readLong()))
        RelationshipState.REQUEST_RECEIVED -> IdRelationshipStatus.Acquaintance.RequestReceived(Date(parcel.readLong()))
        RelationshipState.FRIEND -> IdRelationshipStatus.Acquaintance.Friends(Date(parcel.readLong()))
    }

    override fun newArray(size: Int): Array<IdRelationshipStatus?> = arrayOfNulls(size)
}
