/*
 * Append text and apply spans to exactly the appended range, from the old length to the new
 * length, returning the builder for chaining.
 */
package com.sellerex.id.util

import android.text.SpannableStringBuilder

internal fun SpannableStringBuilder.appendText(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder {
    val start = length
    append(text)
    setSpan(what, start, length, flags)
    return this
}

internal fun SpannableStringBuilder.appendText(text: CharSequence, vararg what: Pair<Any, Int>): SpannableStringBuilder {
    val start = length
    append(text)
    // Every span and flag pair covers the same range; with no pairs, the text is only appended.
    for (i in 0 until what.size) {
        setSpan(what[i].first, start, length, what[i].second)
    }
    return this
}
