package com.sellerex.id.util

import io.a.a.a.c
import io.a.a.a.d

internal object ArabicInterceptor : d {
    /**
     * The response is rebuilt around attachArabicWatcher's result instead of being returned
     * unchanged.
     */
    override fun a(chain: d.a_2): c {
        val response: c = chain.a(chain.a())
        return (
                response.a().a(attachArabicWatcher(response.a))).a()
    }
}
