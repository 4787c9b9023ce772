/*
 * Helpers without state that inspect an android.text.Layout that is already laid out, line by
 * line.
 */
package com.sellerex.id.view

import android.text.Layout

/**
 * Measures wrapped text of the width adjusting views.
 */
internal object LayoutUtils {
    /**
     * The width of the widest line.
     */
    fun maxLineWidth(layout: Layout): Float = (0 until layout.lineCount).map { layout.getLineWidth(it) }.maxOrNull() ?: 0f

    /**
     * True when the text does not fit at this size: a line is cut short with an ellipsis, or a
     * word is broken across two lines.
     */
    fun needsSmallerText(layout: Layout): Boolean {
        val text = layout.text
        // A line end counts as a broken word when there are non-whitespace characters on both
        // sides and the first is not a hyphen. The last line is skipped. Example: "hello" split as
        // "hel|lo" gives true.
        return (0 until layout.lineCount).any { line ->
            val end = layout.getLineEnd(line)
            layout.getEllipsisCount(line) > 0 ||
                    (line < layout.lineCount - 1 && end in 1 until text.length &&
                            !text[end - 1].isWhitespace() && !text[end].isWhitespace() && text[end - 1] != '-')
        }
    }
}
