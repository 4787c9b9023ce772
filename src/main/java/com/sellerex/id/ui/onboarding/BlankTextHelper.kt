package com.sellerex.id.ui.onboarding

/**
 * A whitespace-only string is not empty, so it counts as set here.
 */
object BlankTextHelper {

    @JvmStatic
    fun isEitherEmpty(str1: String?, str2: String?):Boolean {
        return str1.isNullOrEmpty() || str2.isNullOrEmpty()
    }
}
