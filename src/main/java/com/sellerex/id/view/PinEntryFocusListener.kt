/*
 * Focus listener on PinEntryView's editText. Outside listeners get the PinEntryView, not the inner
 * field, as the view that changed focus.
 */
package com.sellerex.id.view

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * When the hidden field gains focus, the keyboard opens; the cells show whether the field is
 * focused, and the PinEntryView's own focus listener hears of it.
 */
internal class PinEntryFocusListener(
        private val pinEntryView: PinEntryView,
        private val context: Context
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.showSoftInput(pinEntryView.editText, 0)
        }
        // This also runs when focus is lost, so the cells stop showing focus.
        pinEntryView.updateDigits(pinEntryView.editText.text, hasFocus)
        pinEntryView.focusChangeListener?.onFocusChange(pinEntryView, hasFocus)
    }
}
