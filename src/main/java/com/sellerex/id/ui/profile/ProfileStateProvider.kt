package com.sellerex.id.ui.profile

import com.sellerex.id.util.TabData

internal object ProfileStateProvider : () -> List<TabData>
{
    override fun invoke(): List<TabData> {
        // Read on each call, so the tab views follow ProfileFragment.tabs.
        return ProfileFragment.tabs
    }
}
