/*
 * ClientAction values are CacheUpdate steps that compute the next ClientState from the previous
 * one; loadState either resets to a blank state at once or hands a ClientStateLoader to async.
 */
package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.model.ClientState

/**
 * Observable client state, loaded from shared preferences.
 */
internal class ClientStateRepository : ObservableValue<ClientState>() {
    sealed class ClientAction : CacheUpdate<ClientState> {
        data class SawIngameFriends(private val seenFriends: Iterable<String>) : ClientAction() {
            override fun apply(oldState: ClientState?): ClientState = oldState?.run {
                // A null previous state is treated as having seen no friends, so the first action
                // just records seenFriends.
                ClientState(seenInGameFriends + seenFriends)
            } ?: ClientState(emptySet<String>() + seenFriends)
        }

        data class ResetTo(private val state: ClientState) : ClientAction() {
            override fun apply(oldState: ClientState?): ClientState = state
        }
    }

    fun loadState(context: Context, supercellId: String) {
        if (supercellId.isEmpty()) {
            dispatchAction(ClientAction.ResetTo(ClientState()))
        } else {
            async(ClientStateLoader(this, context, supercellId))
        }
    }

    companion object
}
