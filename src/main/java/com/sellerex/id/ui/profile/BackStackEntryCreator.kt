/*
 * Parcelable creator that rebuilds ProfileFragment back stack entries, leaving the reading to the
 * entry's Parcel constructor.
 */
package com.sellerex.id.ui.profile

import android.os.Parcel
import android.os.Parcelable

internal class BackStackEntryCreator : Parcelable.Creator<ProfileFragment.BackStackEntry>
{
    override fun createFromParcel(source: Parcel): ProfileFragment.BackStackEntry {
        return ProfileFragment.BackStackEntry(source)
    }

    override fun newArray(size: Int): Array<ProfileFragment.BackStackEntry?> = arrayOfNulls(size)
}
