/*
 * Parcelable creator that rebuilds IdSystem from a parcel and makes null-filled arrays.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

class IdSystemCreator : Parcelable.Creator<IdSystem> {
    override fun createFromParcel(source: Parcel) = IdSystem(source)
    override fun newArray(size: Int): Array<IdSystem?> = arrayOfNulls(size)
}
