/*
 * Checks addresses against the platform email pattern and wraps them for display in text of mixed
 * direction.
 */
package com.sellerex.id.util

import android.util.Patterns

object EmailFormatter {
    /**
     * Null is invalid, and matches() needs the whole string to fit, so an address with spaces
     * around it fails.
     */
    fun isValid(email: String?): Boolean = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Wrapped in left-to-right embedding marks, so an address keeps its order inside right-to-left
     * text.
     */
    fun format(email: String): String = "\u202a$email\u202c"
}
