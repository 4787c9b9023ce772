/*
 * Keeps only entries whose Either holds a right value and returns those exceptions under the same
 * keys.
 */
package com.sellerex.id.ui.ingamefriends

import com.sellerex.id.util.Either

internal object ErrorResultFilter : (Map<String, Either<*, Exception>>) -> Map<String, Exception> {

    override fun invoke(nonErrors: Map<String, Either<*, Exception>>): Map<String, Exception> = nonErrors.filter { (_, error) ->
        error.right != null
    }.mapValues { (_, error) -> error.right!! }
}
