/*
 * Parses a response in which each top-level key maps to a profile object. Every value is checked
 * with SocialApi.handleResponseData and then built into an IdPublicProfile. Results are kept per
 * key, as Left holding the profile or Right holding the exception.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.util.Either
import com.sellerex.id.util.Either.Left
import com.sellerex.id.util.Either.Right
import org.json.JSONObject

/**
 * Turns each top-level key into a parsed public profile.
 */
internal class PublicProfileMapParser(private val handler: SocialApi) : (JSONObject) -> Map<String, Either<IdPublicProfile, Exception>> {

            override fun invoke(data: JSONObject): Map<String, Either<IdPublicProfile, Exception>> {
                val map = LinkedHashMap<String, Either<IdPublicProfile, Exception>>()
                // One bad entry becomes Right(e) and does not abort the rest. LinkedHashMap keeps
                // the keys in iteration order.
                data.keys().asSequence().forEach {
                    val either: Either<IdPublicProfile, Exception> = try {
                        // getJSONObject throws when a value is not an object. That key then gets
                        // Right, and the loop goes on to the next key.
                        val result = data.getJSONObject(it)
                        handler.handleResponseData(result).let { data ->
                            IdPublicProfile(data)
                        }.let(::Left)
                    } catch (e: Exception) {
                        Right(e)
                    }
                    map[it] = either
                }
                return map
            }
        }
