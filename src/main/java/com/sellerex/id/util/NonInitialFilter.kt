/*
 * Forwards the friend list to onChanges only when data is non-null and not flagged initial.
 */
package com.sellerex.id.util

import com.sellerex.id.IdFriend

internal class NonInitialFilter(
        private val onChanges: (List<IdFriend>) -> Unit
) : (IdFriendsData?) -> Unit {

    override fun invoke(data: IdFriendsData?) {
        data?.let {
            if (!data.initial) {
                onChanges.invoke(it.friends)
            }
        }
    }
}
