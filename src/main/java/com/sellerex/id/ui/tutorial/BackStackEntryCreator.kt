/*
 * Parcelable creator that rebuilds a TutorialFragment.BackStackEntry through its Parcel
 * constructor and returns null-filled arrays of the requested size.
 */
package com.sellerex.id.ui.tutorial

import android.os.Parcel
import android.os.Parcelable

class BackStackEntryCreator : Parcelable.Creator<TutorialFragment.BackStackEntry> {

    override fun createFromParcel(source: Parcel): TutorialFragment.BackStackEntry {
        return TutorialFragment.BackStackEntry(source)
    }

    override fun newArray(size: Int): Array<TutorialFragment.BackStackEntry?> {
        return arrayOfNulls(size)
    }
}
