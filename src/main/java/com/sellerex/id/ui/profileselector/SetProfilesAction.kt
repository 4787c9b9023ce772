/*
 * Passes freshly loaded profiles to the fragment, which rebuilds its rows from them.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.model.IdAccountProfile

internal object SetProfilesAction : (ProfileSelectorFragment, List<IdAccountProfile>) -> Unit {
    override fun invoke(fragment: ProfileSelectorFragment, profiles: List<IdAccountProfile>) {
        fragment.updateRows(profiles)
    }
}
