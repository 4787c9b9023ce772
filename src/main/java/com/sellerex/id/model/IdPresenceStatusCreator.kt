/*
 * Rebuilds IdPresenceStatus from a Parcel through its Parcel constructor, and makes null-filled
 * arrays of the requested size for Parcelable arrays.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

internal class IdPresenceStatusCreator : Parcelable.Creator<IdPresenceStatus> {
    override fun newArray(size: Int): Array<IdPresenceStatus?> {
        return arrayOfNulls(size)
    }

    override fun createFromParcel(source: Parcel): IdPresenceStatus {
        return IdPresenceStatus(source)
    }
}
