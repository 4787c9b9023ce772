/*
 * Works out the panel width in pixels for the backdrop. Tablets read a fixed dimension resource.
 * Other devices take the smaller of the display's width and height, so the value stays the same in
 * either orientation.
 */
package com.sellerex.id.shadow

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.sellerex.id.R
import com.sellerex.id.ui.isSortOfATablet

internal class PanelWidthProvider(private val backdrop: BackdropDrawable) : () -> Int {

    override fun invoke(): Int {
        val resources = backdrop.mainActivity.resources
        return if (resources.isSortOfATablet) {
            backdrop.mainActivity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
        } else {
            // On phones the panel spans the shorter side of the screen
            val displayMetrics = DisplayMetrics()
            val windowManager = backdrop.mainActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // getMetrics fills the passed object in place; for example, a 1080x2340 display yields
            // 1080 whether it is held upright or sideways.
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            minOf(displayMetrics.widthPixels, displayMetrics.heightPixels)
        }
    }
}
