/*
 * On a profile load failure, shows the error and falls back to rows built from saved accounts,
 * with their other profile fields null.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.ui.toMainActivity

internal object ProfilesLoadErrorAction : (ProfileSelectorFragment, Exception) -> Unit {
    override fun invoke(fragment: ProfileSelectorFragment, error: Exception) {
        fragment.toMainActivity()?.showError(error)
        fragment.updateRows(SupercellId.accounts.map { IdAccountProfile(it, null, null, null) })
    }
}
