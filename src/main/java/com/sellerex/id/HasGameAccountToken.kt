/*
 * Reports true when the configuration holds a non-empty game account token.
 */
package com.sellerex.id

internal class HasGameAccountToken(private val configuration: IdConfiguration) : () -> Boolean {
    override fun invoke(): Boolean {
        return configuration.gameAccountToken.isNotEmpty()
    }
}
