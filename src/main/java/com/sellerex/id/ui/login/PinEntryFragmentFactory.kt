/*
 * Creates a new PinEntryFragment each time it is invoked.
 */
package com.sellerex.id.ui.login

internal object PinEntryFragmentFactory : (() -> PinEntryFragment) {
    override fun invoke(): PinEntryFragment = PinEntryFragment()
}
