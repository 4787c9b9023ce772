/*
 * Holds the friend list as observable IdFriendsData and changes it only through FriendsStoreAction
 * values passed to dispatchAction. ResetTo loads a whole list flagged initial. Remove and Add
 * derive a non-initial list from the current value, and yield null while nothing has been loaded.
 * The registered NonInitialFilter hands only non-initial lists to onChanges, so resets stay silent
 * while edits reach it.
 */
package com.sellerex.id.util

import com.sellerex.id.IdFriend

internal class FriendsStore(
        onChanges: (List<IdFriend>) -> Unit
) : ObservableValue<IdFriendsData?>() {

    private val onChanges: NonInitialFilter = NonInitialFilter(onChanges)

    init {
        addListener(this.onChanges)
    }

    fun removeFriend(scid: String) {
        dispatchAction(FriendsStoreAction.Remove(scid))
    }

    fun addFriends(friends: List<IdFriend>) {
        dispatchAction(FriendsStoreAction.Add(friends))
    }

    sealed class FriendsStoreAction : CacheUpdate<IdFriendsData?> {

        data class ResetTo(val friends: List<IdFriend>) : FriendsStoreAction() {
            override fun apply(profiles: IdFriendsData?): IdFriendsData? {
                return IdFriendsData(friends, true)
            }
        }

        data class Remove(val scid: String) : FriendsStoreAction() {
            override fun apply(profiles: IdFriendsData?): IdFriendsData? {
                return profiles?.let {
                    IdFriendsData(profiles.friends.filter { it.supercellId != scid }, false)
                }
            }
        }

        /**
         * Existing friends sharing a supercellId with a new one are replaced and the new ones
         * appended: [A, B] plus [B2 with B's id, C] gives [A, B2, C].
         */
        data class Add(val newFriends: List<IdFriend>) : FriendsStoreAction() {
            override fun apply(profiles: IdFriendsData?): IdFriendsData? {
                return profiles?.let {
                    val scids = (newFriends.map { it.supercellId })
                    val friends =
                            profiles.friends.filterNot { it.supercellId in scids } + newFriends
                    IdFriendsData(friends, false)
                }
            }
        }
    }
}
