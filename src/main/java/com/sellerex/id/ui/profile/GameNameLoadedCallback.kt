/*
 * Second step in filling a friend's status label: with the icon and the localized game name
 * loaded, it writes the "playing" text into the row's holder.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.cache.setText
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.appendText

internal class GameNameLoadedCallback(
    val parent: GameIconLoadedCallback,
    val icon: BitmapDrawable
) : (String) -> Unit
{
    override fun invoke(systemName: String) {
        val holder = parent.holderRef.get()
        // The holder is held weakly and may have been recycled for another row, so the label is
        // set only while it still shows the same row.
        if (holder != null && holder.item == parent.row) {
            holder.containerView.findViewById<TextView>(R.id.friendStatusLabel)
                .setText("account_friend_status_playing",
                    "game" to SpannableStringBuilder()
                        .appendText(" ", CenteredImageSpan(icon), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .append(" ").append(systemName))
        }
    }
}
