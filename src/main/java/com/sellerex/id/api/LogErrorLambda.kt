package com.sellerex.id.api

/** Failure handler for [BaseApiClient.post]. */
internal class LogErrorLambda(private val client: BaseApiClient) : (Exception) -> Unit {
    /**
     * Called with the exception when the request fails.
     */
    override fun invoke(it: Exception) {
        it.localizedMessage
    }
}
