package com.sellerex.id.ui.invitefriends

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ingameaddfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingamefriends.IngameFriendsFragment

/**
 * The add-friends screen opened from the profile: the same code, scan, share and requests rows as
 * the in-game one, pushed over the profile with its head and a back button.
 */
internal class InviteFriendsFragment : IngameAddFriendsFragment() {

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Invite Friends")
    }

    class BackStackEntry() : IngameFriendsFragment.BackStackEntry() {
        constructor(@Suppress("UNUSED_PARAMETER") parcel: Parcel) : this()

        override val hiddenViewIds = setOf(R.id.navigation_close_button)

        override val bodyFragmentClass: Class<out BaseFragment> = InviteFriendsFragment::class.java

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
