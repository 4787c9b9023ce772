/*
 * Checks the result map for one key: true when that entry is Left, rethrows the Right's throwable,
 * and throws ApiError("generic") when the key is absent.
 */
package com.sellerex.id.util

import com.sellerex.id.api.ApiError

internal class ApiResultChecker(private val key: String) : (Map<String, Either<Boolean, Throwable>>) -> Boolean {
    override fun invoke(map: Map<String, Either<Boolean, Throwable>>): Boolean {
        val result = map[key]
        return if (result is Either.Left) true
        else if (result is Either.Right) throw result.right!!
        else throw ApiError("generic")
    }
}
