/*
 * Predicate that accepts a view only when it is an EditText.
 */
package com.sellerex.id.ui.login

import android.view.View
import android.widget.EditText

internal object EditTextFilter : (View) -> Boolean {
    override fun invoke(view: View): Boolean = view is EditText
}
