/*
 * Watches edits on one text view. When Arabic appears in an all-caps view, onTextChanged turns the
 * view's all-caps off and sets a flag. afterTextChanged then uppercases the text itself with the
 * configured locale, wraps each Arabic run in an ArabicSpan, and marks the whole text with an
 * annotation.
 */
package com.sellerex.id.util

import android.text.Annotation
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.widget.TextView
import com.sellerex.id.SupercellId

class ArabicTextWatcher(val textView: TextView) : TextWatcher {

    private var allCapsApplied = false

    override fun afterTextChanged(editable: Editable?) {
        editable ?: return

        val annotations = editable.getSpans(0, editable.length, Annotation::class.java)
        // Text that already carries the marker set at the end of this method is skipped, so each
        // text is processed once.
        if (annotations.any { it.key == "SupercellIdApplyFixes" }) {
            return
        }

        if (allCapsApplied) {
            val text = editable.toString()
            val uppercaseText = text.toUpperCase(SupercellId.sharedServices.config.locale)
            if (editable.toString() != uppercaseText) {
                editable.replace(0, editable.length, uppercaseText)
            }
        }

        val matches = arabicPattern.findAll(editable)
        for (match in matches) {
            // range.last is inclusive while the end passed to setSpan is exclusive, hence the +1.
            editable.setSpan(ArabicSpan(), match.range.first, match.range.last + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        editable.setSpan(Annotation("SupercellIdApplyFixes", "true"), 0, editable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        s ?: return

        val isArabic = arabicPattern.containsMatchIn(s)
        if (isArabic && ArabicFontPolicy.isAllCaps(textView)) {
            textView.isAllCaps = false
            allCapsApplied = true
        }
    }
}
