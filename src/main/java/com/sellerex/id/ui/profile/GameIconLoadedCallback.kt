/*
 * First step in filling a friend's status label: once the game icon loads, it requests the
 * localized game name and passes the icon on to GameNameLoadedCallback.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.SupercellId
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowItem
import java.lang.ref.WeakReference

internal class GameIconLoadedCallback(
    val gameName: String,
    val holderRef: WeakReference<RowAdapter.RowViewHolder>,
    val row: RowItem
) : (BitmapDrawable) -> Unit
{
    override fun invoke(icon: BitmapDrawable) {
        SupercellId.sharedServices.localAssetManager.observeLocalizedString("game_name_$gameName", GameNameLoadedCallback(this, icon))
    }
}
