package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount

/**
 * Matches by supercellId when the first account has one, otherwise by email.
 */
internal fun IdAccount.isSameAccount(account2: IdAccount) = if (supercellId.isNotEmpty()) {
    supercellId == account2.supercellId
} else {
    email == account2.email
}
