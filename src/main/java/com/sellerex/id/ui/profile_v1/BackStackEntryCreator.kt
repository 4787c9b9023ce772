/*
 * Parcelable creator for the v1 profile's back stack entry; reading is left to the entry's parcel
 * constructor.
 */
package com.sellerex.id.ui.profile_v1

import android.os.Parcel
import android.os.Parcelable

internal class BackStackEntryCreator : Parcelable.Creator<ProfileV1Fragment.BackStackEntry> {
    override fun createFromParcel(parcel: Parcel) = ProfileV1Fragment.BackStackEntry(parcel)

    override fun newArray(size: Int): Array<ProfileV1Fragment.BackStackEntry?> = arrayOfNulls(size)
}
