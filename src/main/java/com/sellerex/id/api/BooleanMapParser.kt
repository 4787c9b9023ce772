/*
 * Maps each key of a JSON object to a success or failure result. The key's nested object is
 * checked with BaseApiClient.handleResponse. Left(true) means the check passed. Right holds any
 * exception thrown by that check or by getJSONObject, so one bad entry does not stop the others.
 * LinkedHashMap keeps the keys in the order the object yields them.
 */
package com.sellerex.id.api

import com.sellerex.id.util.Either
import com.sellerex.id.util.Either.Left
import com.sellerex.id.util.Either.Right
import org.json.JSONObject

internal class BooleanMapParser(private val handler: SocialApi) : (JSONObject) -> Map<String, Either<Boolean, Exception>> {

            override fun invoke(data: JSONObject): Map<String, Either<Boolean, Exception>> {
                val map = LinkedHashMap<String, Either<Boolean, Exception>>()
                data.keys().asSequence().forEach {
                    val either: Either<Boolean, Exception> = try {
                        val result = data.getJSONObject(it)
                        BaseApiClient.handleResponse(result)
                        Left(true)
                    } catch (e: Exception) {
                        Right(e)
                    }
                    map[it] = either
                }
                return map
            }
        }
