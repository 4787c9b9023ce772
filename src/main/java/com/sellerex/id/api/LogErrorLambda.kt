package com.sellerex.id.api

import android.util.Log

/** Failure handler for [BaseApiClient.post]. */
internal class LogErrorLambda(private val client: BaseApiClient) : (Exception) -> Unit {
    /**
     * Called with the exception when the request fails; the failure is logged.
     */
    override fun invoke(it: Exception) {
        Log.w(client.javaClass.simpleName, "Request failed: ${it.localizedMessage}")
    }
}
