package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class PresentationDefaultCreator : Parcelable.Creator<PresentationInfo.Default> {
    override fun newArray(size: Int): Array<PresentationInfo.Default?> {
        return arrayOfNulls(size)
    }

    /**
     * Reads identifier, then state, matching Default.writeToParcel. Either may be null.
     */
    override fun createFromParcel(source: Parcel): PresentationInfo.Default {
        return PresentationInfo.Default(source.readString(), source.readString())
    }
}
