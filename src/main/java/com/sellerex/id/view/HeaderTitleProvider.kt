/*
 * Lets a sectioned adapter satisfy IndexedAdapter by implementing only getHeaderTitle, through the
 * default getBubbleText.
 */
package com.sellerex.id.view

/**
 * An adapter whose rows fall into titled sections: the title of the section at a position, or null
 * where none applies. The section title is also the FastScroll bubble text.
 */
interface HeaderTitleProvider : IndexedAdapter {
    fun getHeaderTitle(position: Int): String?

    override fun getBubbleText(position: Int): String? = getHeaderTitle(position)
}
