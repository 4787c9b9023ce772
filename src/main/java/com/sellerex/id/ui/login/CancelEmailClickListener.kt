/*
 * Cancel handler shared by login pages, the phone tab among them. After disabling both buttons it
 * clears the pending login, then asks the main activity, when there is one, to handle back.
 */
package com.sellerex.id.ui.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class CancelEmailClickListener(private val page: BaseLoginFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both buttons are disabled first so repeated taps cannot clear the pending login or close
        // the flow twice.
        page.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        page.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        SupercellId.clearPendingLogin()
        page.toMainActivity()?.handleBack()
    }
}
