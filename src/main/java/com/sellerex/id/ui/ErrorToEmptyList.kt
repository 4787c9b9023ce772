/*
 * Error fallback that discards the exception and yields an empty list.
 */
package com.sellerex.id.ui

internal class ErrorToEmptyList : (Exception) -> List<Nothing> {
    companion object {
        val instance = ErrorToEmptyList()
    }

    override fun invoke(error: Exception): List<Nothing> = listOf()
}
