/*
 * Parcelable creator that rebuilds the invite-to-play back stack entry from a parcel. newArray
 * returns an array of nulls of the given size.
 */
package com.sellerex.id.ui.ingameinvite

import android.os.Parcel
import android.os.Parcelable

internal class InviteToPlayCreator : Parcelable.Creator<IngameInviteToPlayFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel) = IngameInviteToPlayFragment.BackStackEntry(source)

    override fun newArray(size: Int): Array<IngameInviteToPlayFragment.BackStackEntry?> = arrayOfNulls(size)
}
