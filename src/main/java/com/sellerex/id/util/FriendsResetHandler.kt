/*
 * Replaces the friends store with the profile's friends, as an initial snapshot that
 * NonInitialFilter keeps from onChanges.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdProfileInfo

internal class FriendsResetHandler(private val store: FriendsStore) : (IdProfileInfo) -> Unit {

    override fun invoke(profile: IdProfileInfo) {
        store.dispatchAction(FriendsStore.FriendsStoreAction.ResetTo(profile.friends))
    }
}
