/*
 * A list row that wraps one saved account for the profile selector's adapter. It uses the
 * account-row layout as its view type, counts two rows as the same item when their accounts match
 * by isSameAccount, and takes its hash from the account alone.
 */
package com.sellerex.id.ui.profileselector

import androidx.annotation.LayoutRes
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.util.RowItem

data class AccountRow(val account: IdAccount) : RowItem {
    @LayoutRes
    override val viewType = R.layout.fragment_profile_selector_v1_account_row_view

    override fun isSameItem(otherItem: RowItem): Boolean {
        return otherItem is AccountRow && otherItem.account.isSameAccount(account)
    }

    override fun hasSameContents(otherItem: RowItem): Boolean {
        if (otherItem !is AccountRow) return false

        return true
    }

    override fun hashCode(): Int {
        return account.hashCode()
    }
}
