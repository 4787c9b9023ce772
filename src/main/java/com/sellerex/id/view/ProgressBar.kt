/*
 * Subclass of the platform ProgressBar, styled by default as progressBarStyle. It adds only an
 * attachment check.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.ViewCompat

/**
 * The ID screens' loading indicator, an indeterminate spinner. Repeating animations run only while
 * it is attached (RepeatingAnimatorListener).
 */
class ProgressBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyle)
    : android.widget.ProgressBar(context, attrs, defStyleAttr) {

    companion object {
        /**
         * ViewCompat makes the attachment check work the same on every API level.
         */
        fun isAttached(progressBar: ProgressBar) = ViewCompat.isAttachedToWindow(progressBar)
    }
}
