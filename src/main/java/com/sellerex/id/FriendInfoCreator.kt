/*
 * Rebuilds a FriendInfo from a parcel by reading scid, name and avatarImage in that order; a null
 * scid makes the !! throw.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class FriendInfoCreator : Parcelable.Creator<PresentationInfo.FriendInfo> {
    override fun newArray(size: Int): Array<PresentationInfo.FriendInfo?> {
        return arrayOfNulls(size)
    }

    override fun createFromParcel(source: Parcel): PresentationInfo.FriendInfo {
        return PresentationInfo.FriendInfo(source.readString()!!, source.readString(), source.readString())
    }
}
