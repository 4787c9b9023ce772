/*
 * Parcelable creator that rebuilds a NormalizedError from a Parcel and makes null-filled arrays of
 * the requested size.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable

internal class NormalizedErrorCreator : Parcelable.Creator<NormalizedError> {

    override fun createFromParcel(source: Parcel): NormalizedError = NormalizedError(source)

    override fun newArray(size: Int): Array<NormalizedError?> = arrayOfNulls(size)
}
