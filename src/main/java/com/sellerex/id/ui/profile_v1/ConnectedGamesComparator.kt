/*
 * Sorts games for the connected-games list by a single key: whether the game's name appears in
 * connectedGames.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdSystem

/**
 * Games in the connected list come first. The sort is stable, so each group keeps the server's
 * order.
 */
internal class ConnectedGamesComparator(private val connectedGames: List<String>) : Comparator<IdSystem> {
    /**
     * false sorts before true. With connectedGames ["a"], comparing a with b gives -1, so a comes
     * first.
     */
    override fun compare(o1: IdSystem, o2: IdSystem): Int =
            compareValues(!connectedGames.contains(o1.name), !connectedGames.contains(o2.name))
}
