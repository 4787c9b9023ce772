/*
 * No-argument function object that creates the login confirm page.
 */
package com.sellerex.id.ui.login

/**
 * Each call returns a new LoginConfirmFragment; no instance is reused.
 */
internal object LoginConfirmFragmentFactory : (() -> LoginConfirmFragment) {
    override fun invoke(): LoginConfirmFragment = LoginConfirmFragment()
}
