/*
 * Function object turning per-friend results into per-friend errors. In these Either values the
 * right side holds the Exception, and the filter runs before the !!.
 */
package com.sellerex.id.ui.ingamefriends

import com.sellerex.id.util.Either

internal object SentRequestErrorResultFilter : (Map<String, Either<*, Exception>>) -> Map<String, Exception> {

    /**
     * Keeps only entries holding an error, then unwraps it. Successes vanish from the result.
     */
    override fun invoke(nonErrors: Map<String, Either<*, Exception>>): Map<String, Exception> = nonErrors.filter { (_, error) ->
        error.right != null
    }.mapValues { (_, error) -> error.right!! }
}
