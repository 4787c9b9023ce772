/*
 * Singleton header row at the top of the saved-accounts list. Being one object, it matches only
 * itself by identity, and its contents always compare equal.
 */
package com.sellerex.id.ui.profileselector

import androidx.annotation.LayoutRes
import com.sellerex.id.R
import com.sellerex.id.util.RowItem

internal object ListHeader : RowItem {
    @LayoutRes
    override val viewType = R.layout.fragment_profile_selector_list_header

    override fun isSameItem(otherItem: RowItem): Boolean {
        return otherItem === this
    }

    override fun hasSameContents(otherItem: RowItem): Boolean {
        return true
    }
}
