/*
 * Fills the localized invite message with a bold black player name and a bold black game name,
 * optionally preceded by the game icon.
 */
package com.sellerex.id.ui.notification

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.ui.cache.setLocalizedText
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.appendText

/**
 * A null player or game becomes an empty styled span rather than a missing argument.
 */
internal fun formatMessage(textView: TextView, player: String?, game: String?, gameImage: BitmapDrawable?) {
    textView.setLocalizedText(
        "ingame_invite_to_play_notification_message",
        "player" to SpannableStringBuilder().appendText(player ?: "", CustomTypefaceSpan(ResourcesCompat.getFont(textView.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, ForegroundColorSpan(ContextCompat.getColor(textView.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE),
        "game" to SpannableStringBuilder().append(gameImage?.let { SpannableStringBuilder().appendText(" ", CenteredImageSpan(it), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).append("\u00A0") } ?: "")
            .appendText(game ?: "", CustomTypefaceSpan(ResourcesCompat.getFont(textView.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, ForegroundColorSpan(ContextCompat.getColor(textView.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
}
