/*
 * Rebuilds FaqFragment.BackStackEntryV1 objects from a Parcel; it serves as that class's CREATOR
 * for Android parceling.
 */
package com.sellerex.id.ui.faq

import android.os.Parcel
import android.os.Parcelable

class BackStackEntryV1Creator : Parcelable.Creator<FaqFragment.BackStackEntryV1> {
    override fun createFromParcel(source: Parcel) = FaqFragment.BackStackEntryV1(source)
    override fun newArray(size: Int) = arrayOfNulls<FaqFragment.BackStackEntryV1>(size)
}
