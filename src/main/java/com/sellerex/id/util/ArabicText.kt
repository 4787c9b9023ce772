/*
 * Finds runs of Arabic-block characters and attaches a watcher to text views that gives those runs
 * ArabicSpan styling; applyFont sets a typeface and then attaches the same watcher.
 */
package com.sellerex.id.util

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

/**
 * Matches letters in U+0600 to U+06FF, with single spaces or U+200C joining words, so a multi-word
 * Arabic phrase is one match.
 */
val arabicPattern = "[\\u0600-\\u06FF]+([\\u0020\\u200c][\\u0600-\\u06FF]+)*".toRegex(RegexOption.IGNORE_CASE)

private val supportsStartGravity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1

fun attachArabicWatcher(view: View): View {
    if (view !is TextView) {
        return view
    }

    if (!supportsStartGravity) {
        mirrorGravity(view, Gravity.START, Gravity.LEFT)
        mirrorGravity(view, Gravity.END, Gravity.RIGHT)
    }

    view.addTextChangedListener(ArabicTextWatcher(view))

    return view
}

fun TextView.applyFont(font: Int) {
    typeface = ResourcesCompat.getFont(context, font)
    attachArabicWatcher(this)
}

private fun mirrorGravity(view: TextView, from: Int, to: Int) {
    if (view.gravity and from == from) {
        view.gravity = view.gravity xor from or to
    }
}
