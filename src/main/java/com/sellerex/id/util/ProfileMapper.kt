/*
 * Takes one scid's entry from a batch profile lookup, where Left holds the profile and Right holds
 * that scid's error. It returns the profile or throws, so callers get a plain result.
 */
package com.sellerex.id.util

import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdPublicProfile

internal class ProfileMapper(private val scid: String) : (Map<String, Either<IdPublicProfile, Exception>>) -> IdPublicProfile {
    override fun invoke(map: Map<String, Either<IdPublicProfile, Exception>>): IdPublicProfile {
        // A Right rethrows its exception, and a missing key throws ApiError("generic").
        val result = map[scid]
        return if (result is Either.Left) result.value
        else if (result is Either.Right) throw result.value
        else throw ApiError("generic")
    }
}
