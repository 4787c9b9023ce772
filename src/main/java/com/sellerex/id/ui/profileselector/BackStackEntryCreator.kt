/*
 * Rebuilds profile-selector back stack entries from a parcel and allocates null-filled arrays, as
 * Android's Parcelable.Creator contract requires.
 */
package com.sellerex.id.ui.profileselector

import android.os.Parcel
import android.os.Parcelable

class BackStackEntryCreator : Parcelable.Creator<ProfileSelectorFragment.BackStackEntry> {
    override fun createFromParcel(parcel: Parcel) = ProfileSelectorFragment.BackStackEntry(parcel)

    override fun newArray(size: Int): Array<ProfileSelectorFragment.BackStackEntry?> = arrayOfNulls(size)
}
