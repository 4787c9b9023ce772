package com.sellerex.id.ui.onboarding

/**
 * A whitespace-only string counts as not blank here.
 */
object BlankTextHelper {

    @JvmStatic
    fun isEitherBlank(str1: String?, str2: String?):Boolean {
        return str1.isNullOrEmpty() || str2.isNullOrEmpty()
    }
}
