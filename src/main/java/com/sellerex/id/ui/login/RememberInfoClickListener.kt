package com.sellerex.id.ui.login

import android.view.View
import com.sellerex.id.ui.toMainActivity

internal class RememberInfoClickListener(private val page: BaseLoginFragment) : View.OnClickListener {
    /**
     * The popup points at the tapped info button.
     */
    override fun onClick(v: View) {
        page.toMainActivity()?.showRememberMeInfoDialogPopup(v)
    }
}
