/*
 * An interface with one method. HeaderTitleProvider gives it a default implementation.
 */
package com.sellerex.id.view

/**
 * An adapter whose rows have a short index text, shown in the FastScroll bubble while the thumb is
 * dragged. Null hides the bubble.
 */
interface IndexedAdapter {
    fun getBubbleText(position: Int): String?
}
