/*
 * Callback for loaded status text that holds its row weakly; once the row has been collected, the
 * text is discarded.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import android.widget.TextView
import com.sellerex.id.R
import java.lang.ref.WeakReference

/**
 * Puts the loaded status text on the row, if the row is still there.
 */
internal class ConnectedGamesStatusCallback(private val row: WeakReference<View>) : (String) -> Unit {
    override fun invoke(text: String) {
        row.get()?.findViewById<TextView>(R.id.systemStatusLabel)?.text = text
    }
}
