/*
 * A public Parcelable.Creator that rebuilds IdProfile through its Parcel constructor and makes
 * null-filled arrays of the requested size.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

class IdProfileCreator : Parcelable.Creator<IdProfile> {
    override fun createFromParcel(source: Parcel): IdProfile {
        return IdProfile(source)
    }

    override fun newArray(size: Int): Array<IdProfile?> {
        return arrayOfNulls(size)
    }
}
