/*
 * True only when the configured environment string equals "prod" exactly, case-sensitive.
 */
package com.sellerex.id

internal class IsProdEnvironment(private val configuration: IdConfiguration) : () -> Boolean {
    override fun invoke(): Boolean {
        return configuration.environment == "prod"
    }
}
