/*
 * Parcel creator that hands the whole parcel to IdAccount's parcel constructor and allocates
 * null-filled arrays.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class IdAccountCreator : Parcelable.Creator<IdAccount> {
    override fun createFromParcel(parcel: Parcel): IdAccount {
        return IdAccount(parcel)
    }

    override fun newArray(size: Int): Array<IdAccount?> {
        return arrayOfNulls<IdAccount>(size)
    }
}
