/*
 * Gives parcelable classes a fixed describeContents of zero.
 */
package com.sellerex.id.util

import android.os.Parcelable

/**
 * A Parcelable whose contents hold no file descriptors.
 */
interface KParcelable : Parcelable {
    override fun describeContents() = 0
}
