/*
 * Rebuilds FaqFragment.BackStackEntry objects from a Parcel; it serves as that class's CREATOR for
 * Android parceling.
 */
package com.sellerex.id.ui.faq

import android.os.Parcel
import android.os.Parcelable

class BackStackEntryCreator : Parcelable.Creator<FaqFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel) = FaqFragment.BackStackEntry(source)
    override fun newArray(size: Int) = arrayOfNulls<FaqFragment.BackStackEntry>(size)
}
