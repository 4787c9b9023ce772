/*
 * Routes a ScidBinding result: an unbound scid loads the account, a bound scid binds it with its
 * bind token, and any other result is ignored.
 */
package com.sellerex.id.ui.login

import com.sellerex.id.model.ScidBinding

internal object HandleLoginResultAction : (LoginConfirmFragment, ScidBinding) -> Unit {
    override fun invoke(fragment: LoginConfirmFragment, result: ScidBinding) {
        if (result is ScidBinding.UnboundScid)
            loadAccount(fragment, result.scid)
        else if (result is ScidBinding.BoundScid)
            bindAccount(fragment, result.bindToken, result.scid)
    }
}
