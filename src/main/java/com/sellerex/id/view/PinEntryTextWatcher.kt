/*
 * TextWatcher on PinEntryView's editText. Only afterTextChanged acts; the other two callbacks are
 * empty.
 */
package com.sellerex.id.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager

/**
 * Shows each change of the hidden field in the digit cells and tells the pin listener. Once all
 * digits are in, the keyboard closes.
 */
internal class PinEntryTextWatcher(
        private val pinEntryView: PinEntryView,
        private val context: Context
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // The focus flag is read from the field itself, since its text can change while it is not
        // focused.
        pinEntryView.updateDigits(s, pinEntryView.editText.hasFocus())
        pinEntryView.pinChangedListener?.invoke(pinEntryView, s)
        // This is checked on every change, so any edit that leaves the pin complete hides the
        // keyboard again.
        if (pinEntryView.isComplete) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.hideSoftInputFromWindow(pinEntryView.editText.windowToken, 0)
        }
    }
}
