/*
 * When invoked, posts a SpringEntryRunnable for its view to run after the given delay.
 */
package com.sellerex.id.util

import android.view.View

internal class SpringEntryAction(
    val view: View,
    val delayMillis: Long
): Function0<Unit> {
    override fun invoke() {
        view.postDelayed(SpringEntryRunnable(this), delayMillis)
    }
}
