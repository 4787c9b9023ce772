package com.sellerex.id.ui.login

import com.sellerex.id.model.ScidBinding

internal object HandleLoginResultAction : (LoginConfirmFragment, ScidBinding) -> Unit {
    override fun invoke(p1: LoginConfirmFragment, result: ScidBinding) {
        // Unbound ids load the account and bound ones bind with their token. Any other result is
        // ignored.
        if (result is ScidBinding.UnboundScid)
            loadAccount(p1, result.scid)
        else if (result is ScidBinding.BoundScid)
            bindAccount(p1, result.bindToken, result.scid)
    }
}
