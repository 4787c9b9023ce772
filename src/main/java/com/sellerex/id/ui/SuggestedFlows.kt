/*
 * Holds two fixed route strings, exposed read-only through routes.
 */
package com.sellerex.id.ui

object SuggestedFlows {
    private val suggestedFlows: List<String>

    val routes: List<String>
        get() = suggestedFlows

    init {
        suggestedFlows = listOf("invite-players", "add-friends")
    }
}
