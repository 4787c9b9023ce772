/*
 * Works as a two-argument function. The asset manager loads the named drawable asynchronously, and
 * a scaled copy, built with the adapter context's current resources, is passed to the caller's
 * callback.
 */
package com.sellerex.id.ui.onboarding

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.SupercellId
import com.sellerex.id.util.DensityHolder
import kotlin.math.roundToInt

/**
 * Loads an image asset for the friend rows as a 16dp square, the size of the game icon beside a
 * row's in-game name. Nothing is delivered once the adapter's context is gone.
 */
internal class FriendsBitmapLoader(private val adapter: OnboardingInviteFriendsFragment.FriendsAdapter) :
        (String, (BitmapDrawable) -> Unit) -> Unit {

    override fun invoke(assetName: String, callback: (BitmapDrawable) -> Unit) {
        SupercellId.sharedServices.localAssetManager.loadDrawable(assetName) { drawable, _ ->
            val resources = adapter.contextRef.get()?.resources ?: return@loadDrawable
            // A drawable that is not a bitmap is dropped without calling back.
            val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return@loadDrawable
            // The size follows the screen density: a dpPx of 3 gives 48 pixels, and 2.625 gives
            // 42.
            val size = (16 * DensityHolder.dpPx).roundToInt()
            callback(BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, size, size, true)))
        }
    }
}
