/*
 * A row for the social variant of the profile selector, wrapping one loaded account profile. Two
 * rows are the same item when their profiles' accounts match by isSameAccount. The row uses the
 * profile-row layout and takes its hash from the profile alone.
 */
package com.sellerex.id.ui.profileselector

import androidx.annotation.LayoutRes
import com.sellerex.id.R
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.util.RowItem

data class ProfileRow internal constructor(internal val profile: IdAccountProfile) : RowItem {
    @LayoutRes
    override val viewType = R.layout.fragment_profile_selector_profile_row_view

    override fun isSameItem(otherItem: RowItem): Boolean {
        return otherItem is ProfileRow && otherItem.profile.account.isSameAccount(profile.account)
    }

    override fun hasSameContents(otherItem: RowItem): Boolean {
        if (otherItem !is ProfileRow) return false

        return true
    }

    override fun hashCode(): Int {
        return profile.hashCode()
    }
}
