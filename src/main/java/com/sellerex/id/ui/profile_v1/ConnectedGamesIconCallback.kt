/*
 * Icon-loaded callback that holds its row weakly. A pending load therefore does not keep the view
 * alive, and a collected row turns the call into a no-op.
 */
package com.sellerex.id.ui.profile_v1

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.ui.cache.AssetSource
import java.lang.ref.WeakReference

/**
 * Puts the loaded game icon on the row, if the row is still there.
 */
internal class ConnectedGamesIconCallback(private val row: WeakReference<View>) : (Drawable, AssetSource) -> Unit {
    override fun invoke(icon: Drawable, source: AssetSource) {
        row.get()?.findViewById<ImageView>(R.id.systemImageView)?.setImageDrawable(icon)
    }
}
