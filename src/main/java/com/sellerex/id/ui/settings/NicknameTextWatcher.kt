/*
 * Text watcher for the nickname field that re-evaluates the dialog's continue button on each edit;
 * only afterTextChanged does work.
 */
package com.sellerex.id.ui.settings

import android.text.Editable
import android.text.TextWatcher

import com.sellerex.id.R
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.setDimmed
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class NicknameTextWatcher(private val dialog: EditNicknameDialog, private val initialNickname: String?) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Trimmed before comparing, so with initial nickname "Bob" the input " Bob " trims to
        // "Bob", counts as unchanged and stays dimmed; any non-null result from
        // validateProfileName also dims.
        val nickname = s?.toString()?.trim()
        val button = dialog.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button)
        // Dimmed while the nickname is missing, unchanged or invalid
        val dimmed = nickname == null || nickname == initialNickname || ProfileUtils.validateProfileName(nickname) != null
        button.setDimmed(dimmed)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
