package com.sellerex.id.ui.profile

internal object ProfileStateProvider : () -> Any?
{
    override fun invoke(): Any? {
        // Returns ProfileFragment.tabs as an untyped value.
        return ProfileFragment.tabs
    }
}
