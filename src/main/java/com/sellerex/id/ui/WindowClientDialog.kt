/*
 * Reports when a dialog starts and stops to SupercellId.
 */
package com.sellerex.id.ui

import android.content.Context
import androidx.appcompat.app.AppCompatDialog
import com.sellerex.id.SupercellId

/**
 * A dialog over the game that, like MainActivity, counts as a window of the ID SDK while it is
 * started, so the SDK keeps its assets in memory for it.
 */
open class WindowClientDialog(context: Context, themeResId: Int) : AppCompatDialog(context, themeResId) {
    override fun onStart() {
        super.onStart()
        // The start is reported after super.onStart and the stop before super.onStop, so each
        // start is matched by one stop.
        SupercellId.onWindowClientStart()
    }

    override fun onStop() {
        SupercellId.onWindowClientStop()
        super.onStop()
    }
}
