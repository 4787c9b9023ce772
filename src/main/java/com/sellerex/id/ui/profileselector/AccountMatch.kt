/*
 * Compares two accounts by their id when non-empty, otherwise by email.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount

internal fun IdAccount.isSameAccount(other: IdAccount) = if (supercellId.isNotEmpty()) {
    supercellId == other.supercellId
} else {
    email == other.email
}
