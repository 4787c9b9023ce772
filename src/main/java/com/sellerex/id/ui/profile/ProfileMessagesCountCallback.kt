/*
 * Updates the messages badge from a friends result, then refreshes the profile through
 * ProfileFragment.onAccountChanged.
 */
package com.sellerex.id.ui.profile

import android.view.View
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.Either

internal class ProfileMessagesCountCallback(val fragment: ProfileFragment) : (Either<*, *>?) -> Unit
{
    override fun invoke(result: Either<*, *>?) {
        // Only IdFriends on the left side are counted. A null result, a right value or another
        // type gives 0, which hides the badge.
        val count = (result?.left as? IdFriends)?.receivedInvites?.size ?: 0
        fragment.view?.findViewById<TextView>(R.id.profile_messages_indicator)?.let {
            it.visibility = if (count > 0) {
                View.VISIBLE
            }
            else {
                View.GONE
            }
            it.text = "$count"
        }
        ProfileFragment.onAccountChanged(fragment, SupercellId.sharedServices.profile.value)
    }
}
