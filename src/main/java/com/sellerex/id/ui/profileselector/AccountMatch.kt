package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount

/**
 * Matches by supercellId when the first account has one, otherwise by email.
 */
private fun isSameAccount(account1: IdAccount, account2: IdAccount) = if (account1.supercellId.isNotEmpty()) {
    account1.supercellId == account2.supercellId
} else {
    account1.email == account2.email
}
