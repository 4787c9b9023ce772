/*
 * Click handler on the intro page that cancels a pending login: it clears the pending login
 * through SupercellId, then asks the main activity, if one is attached, to handle back.
 */
package com.sellerex.id.ui.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class CancelLoginActivityListener(private val page: IntroFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both buttons are disabled first, so further taps on either are ignored while going back.
        page.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        page.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        SupercellId.clearPendingLogin()
        UiUtils.toMainActivity(page)?.handleBack()
    }
}
