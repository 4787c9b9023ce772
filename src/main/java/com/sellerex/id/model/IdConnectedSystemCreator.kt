/*
 * Rebuilds IdConnectedSystem values from a Parcel through its Parcel constructor, and allocates
 * arrays filled with nulls.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

internal class IdConnectedSystemCreator : Parcelable.Creator<IdConnectedSystem> {
    override fun newArray(size: Int) = arrayOfNulls<IdConnectedSystem>(size)
    override fun createFromParcel(source: Parcel) = IdConnectedSystem(source)
}
