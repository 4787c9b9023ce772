/*
 * Creates a new ConnectedSystemFragment each time it is invoked.
 */
package com.sellerex.id.ui.login

internal object ConnectedSystemFragmentFactory : (() -> ConnectedSystemFragment) {
    override fun invoke(): ConnectedSystemFragment = ConnectedSystemFragment()
}
