/*
 * Lets inflation proceed down the chain, then passes the inflated view, if there is one, through
 * attachArabicWatcher and returns a rebuilt result holding that view.
 */
package com.sellerex.id.util

import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

internal object ArabicInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val response: InflateResult = chain.proceed(chain.request())
        return (
                response.toBuilder().view(response.view?.let { attachArabicWatcher(it) })).build()
    }
}
