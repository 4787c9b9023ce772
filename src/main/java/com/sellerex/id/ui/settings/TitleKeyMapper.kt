/*
 * Maps a tab position to its title key by asking the wrapped SubPageTabAdapter; the key may be
 * null.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.util.SubPageTabAdapter

internal class TitleKeyMapper(private val adapter: SubPageTabAdapter) : Function1<Int, String?> {
    override fun invoke(position: Int): String? = adapter.getTitleKey(position)
}
