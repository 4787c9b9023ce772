/*
 * Rebuilds a public profile from a parcel by reading one string, which must be non-null or the
 * call throws.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

object PublicProfileCreator : Parcelable.Creator<PresentationInfo.PublicProfile> {
  override fun createFromParcel(source: Parcel): PresentationInfo.PublicProfile =
    PresentationInfo.PublicProfile(source.readString()!!)
  /**
   * Every slot of the new array starts as null.
   */
  override fun newArray(size: Int): Array<PresentationInfo.PublicProfile?> = arrayOfNulls(size)
}
