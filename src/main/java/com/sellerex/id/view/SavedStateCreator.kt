/*
 * Reading is delegated to the Parcel constructor of SavedState. newArray gives an array of nulls
 * for the framework to fill.
 */
package com.sellerex.id.view

import android.os.Parcel
import android.os.Parcelable

/**
 * Reads PinEntryView's saved state back from a parcel.
 */
internal class SavedStateCreator : Parcelable.Creator<PinEntryView.SavedState?> {
    override fun createFromParcel(source: Parcel): PinEntryView.SavedState = PinEntryView.SavedState(source)

    override fun newArray(size: Int): Array<PinEntryView.SavedState?> = arrayOfNulls(size)
}
