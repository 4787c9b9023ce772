/*
 * Holds only a back stack entry. It reuses the in-game friends entry unchanged and adds the
 * parceling Android needs to restore it.
 */
package com.sellerex.id.ui.invitefriends

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.ui.ingamefriends.IngameFriendsFragment

/**
 * The profile's add-friends button opens the in-game friends list (IngameFriendsFragment) over the profile's head;
 * the button's badge counts the in-game friends that list has not shown yet.
 */
internal object InviteFriendsFragment {

    class BackStackEntry() : IngameFriendsFragment.BackStackEntry() {
        /**
         * The entry has no state of its own, so the parcel is not read and CREATOR rebuilds an
         * empty entry.
         */
        constructor(@Suppress("UNUSED_PARAMETER") parcel: Parcel) : this()

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
