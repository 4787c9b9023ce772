/*
 * Supplies the same title key for every tab index it is asked for.
 */
package com.sellerex.id.util

internal class SubPageTitleKeyProvider(private val titleKey: String, private val replacements: Array<out Pair<String, String>>) : Function1<Int, String> {

    override fun invoke(index: Int): String {
        return titleKey
    }
}
