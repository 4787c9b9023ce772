/*
 * Pairs the start and end colour integers of an avatar background.
 */
package com.sellerex.id.util

data class AvatarBackground(
        val startColor: Int,
        val endColor: Int
)
