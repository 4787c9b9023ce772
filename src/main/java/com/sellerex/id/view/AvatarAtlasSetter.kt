/*
 * Adapts an AvatarView to a two-argument callback: the drawable goes to setAtlas, and the
 * AssetSource is ignored.
 */
package com.sellerex.id.view

import android.graphics.drawable.Drawable
import com.sellerex.id.ui.cache.AssetSource

internal class AvatarAtlasSetter(private val avatarView: AvatarView) :
    (Drawable, AssetSource) -> Unit {
    override fun invoke(avatarAtlas: Drawable, source: AssetSource) {
        avatarView.setAtlas(avatarAtlas)
    }
}
