package com.sellerex.id.ui.register

/**
 * Returns a new PIN entry page on every call.
 */
internal object EnterPinPageFactory : () -> RegisterPageFragment {
    override fun invoke(): RegisterPageFragment {
        return EnterPinFragment()
    }
}
