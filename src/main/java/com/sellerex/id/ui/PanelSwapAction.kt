/*
 * Re-animates the panel area after the top back-stack entry changes. It first updates the status
 * bar for that entry. On tablet-like screens it then animates the panel width toward the root
 * width or the tablet panel width. It always runs a 350 ms animator that eases the head size
 * toward its target, and also the panel margin and corner radius where these differ from theirs.
 * Stored enter and exit animators are cancelled before new ones replace them, so a new swap does
 * not compete with an unfinished one.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.view.RootFrameLayout

internal class PanelSwapAction(val activity: MainActivity) : () -> Unit {

    override fun invoke() {
        val backStack = activity.backStack
        val entry = backStack.peek()
        val resources = activity.resources
        activity.statusBarController.setVisible(entry?.hasHeader(resources) ?: false)
        // With an empty back stack, setVisible receives false and setShown receives true.
        activity.statusBarController.setShown(entry?.isBodyVisible(resources) ?: true, true)
        if (UiUtils.isSortOfATablet(resources)) {
            val oldWidth = activity.findViewById<FrameLayout>(R.id.panel).width
            val newWidth = if (entry != null && entry.isFullScreen) {
                activity.findViewById<RootFrameLayout>(R.id.root_layout).width
            } else {
                activity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
            }
            // The width animator is stored in exitAnimator, which lets the next swap cancel it.
            activity.exitAnimator?.cancel()
            activity.exitAnimator = null
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener(PanelWidthAnimListener(this, this@PanelSwapAction, oldWidth, newWidth))
                start()
            }
            activity.exitAnimator = animator
        }
        activity.enterAnimator?.cancel()
        activity.enterAnimator = null
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 350L
            interpolator = Interpolators.easeInOut
            if (UiUtils.isMobileLandscape(resources)) {
                val leftMargin = activity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.leftMargin ?: 0
                if (leftMargin != activity.panelLeftOffset) {
                    addUpdateListener(PanelLeftMarginListener(this, leftMargin, this@PanelSwapAction))
                }
                val width = activity.findViewById<FrameLayout>(R.id.head).width
                addUpdateListener(HeadWidthListener(this, width, this@PanelSwapAction))
            } else {
                val topMargin = activity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.topMargin ?: 0
                val panelRadius = activity.statusBarController.cornerRadius
                // Margin and radius animate only if either is off its target, while the head
                // height listener is added unconditionally.
                if (topMargin != activity.panelTopOffset || panelRadius != activity.cornerRadius) {
                    addUpdateListener(PanelTopMarginListener(this, topMargin, panelRadius, this@PanelSwapAction))
                }
                val height = activity.findViewById<FrameLayout>(R.id.head).height
                addUpdateListener(HeadHeightAnimListener(this, height, this@PanelSwapAction))
            }
            start()
        }
        activity.enterAnimator = animator
    }

}
