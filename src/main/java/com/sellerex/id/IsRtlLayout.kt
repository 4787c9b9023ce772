/*
 * Reports whether the configured locale's text direction is right-to-left, using TextUtilsCompat's
 * per-locale layout direction.
 */
package com.sellerex.id

import android.util.LayoutDirection
import androidx.core.text.TextUtilsCompat

internal class IsRtlLayout(private val configuration: IdConfiguration) : () -> Boolean {
    override fun invoke(): Boolean {
        return LayoutDirection.RTL == TextUtilsCompat.getLayoutDirectionFromLocale(configuration.locale)
    }
}
