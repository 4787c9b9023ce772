/*
 * Identifies a connected game by its system name, with value equality.
 */
package com.sellerex.id

data class IdConnectedGame(
        val systemName: String
)
