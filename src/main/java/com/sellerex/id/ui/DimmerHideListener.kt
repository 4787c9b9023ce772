/*
 * When a hide animation finishes, makes the main activity's body dimmer invisible and, on Lollipop
 * and later, resets the PanelHolder view's elevation to 0.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.view.View
import com.sellerex.id.R

internal class DimmerHideListener(private val host: PanelHolder) : AnimatorListenerAdapter() {
    private var cancelled: Boolean = false

    override fun onAnimationEnd(animation: Animator?) {
        // Android calls onAnimationEnd after onAnimationCancel as well, so this flag keeps a
        // cancelled animation from hiding the dimmer.
        if (cancelled) {
            return
        }

        host.fragment?.toMainActivity()?.findViewById<View>(R.id.body_dimmer)?.visibility = View.INVISIBLE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            host.view.elevation = 0f
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }
}
