/*
 * Creates a new IntroFragment on every invocation.
 */
package com.sellerex.id.ui.login

internal object IntroFragmentFactory : (() -> IntroFragment) {
    override fun invoke(): IntroFragment = IntroFragment()
}
