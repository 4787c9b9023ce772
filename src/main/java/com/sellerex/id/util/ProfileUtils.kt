/*
 * Reads avatar and profile-name settings from SupercellId.remoteConfiguration and turns avatar
 * strings into images. An avatar string is parsed into AvatarData, a name plus a background
 * gradient. The name picks a tile in the portraits atlas by its index in `names`. BitmapHelper
 * then draws that tile over the gradient, either into an ImageView as a circular drawable or as
 * raw pixel bytes for a callback. Every call reads the configuration again, so nothing here is
 * cached.
 */
package com.sellerex.id.util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError

/**
 * Profile name rules and avatar images, from the remote configuration: `names` (the avatar names
 * in atlas order), `sortOrder` (names shown first, in that order), `gradients` (background colour
 * pairs as "#RRGGBB,#RRGGBB") and `nameLengthLimits` ([min, max]).
 */
object ProfileUtils {
    private const val ATLAS = "portraits.png"

    fun getSortedNames(): List<String> {
        // Without a names list there is nothing to sort. A missing sortOrder leaves the names in
        // their configured order.
        val names = SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.NAMES) ?: return emptyList()
        // Example: names [a, b, c, d] with order [c, a] give the keys a→1, b→2, c→0 and d→2, so
        // the result is [c, a, b, d]. sortedBy is stable, so b stays before d.
        val order = SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.SORT_ORDER) ?: emptyList()
        // Names missing from sortOrder keep their order after the listed ones.
        return names.sortedBy { order.indexOf(it).let { index -> if (index < 0) order.size else index } }
    }

    /**
     * Entries that are not two colours are skipped.
     */
    val gradients: List<AvatarBackground>
        get() = SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.GRADIENTS).orEmpty().mapNotNull {
            try {
                it.split(",").takeIf { colors -> colors.size == 2 }?.let { colors ->
                    AvatarBackground(Color.parseColor(colors[0].trim()), Color.parseColor(colors[1].trim()))
                }
            } catch (e: IllegalArgumentException) {
                // Color.parseColor throws IllegalArgumentException for a colour it cannot read, so
                // one bad entry is dropped and the rest of the list is kept.
                null
            }
        }

    /**
     * The upper limit is the second element of nameLengthLimits. It is null when the list is
     * missing or has fewer than two entries.
     */
    fun getMaxNameLength(): Int? = SupercellId.remoteConfiguration.getIntList(RemoteConfigKey.NAME_LENGTH_LIMITS)?.getOrNull(1)

    /**
     * Null for a valid name; else the error to show. Without remote limits, only an empty name
     * fails.
     */
    fun validateProfileName(name: String): Exception? {
        val limits = SupercellId.remoteConfiguration.getIntList(RemoteConfigKey.NAME_LENGTH_LIMITS)
        // Surrounding whitespace does not count, so a name of only spaces has length 0.
        val length = name.trim().length
        return when {
            // With no minimum configured, the floor is 1. Example: with limits [3, 12], "ab" (2)
            // is too short, "abc" passes, and a 13-character name is too long.
            length == 0 || length < (limits?.getOrNull(0) ?: 1) -> ApiError("name_too_short")
            // This is checked only after the minimum, so a name is never reported as both too
            // short and too long. Without a maximum there is no upper bound.
            limits?.getOrNull(1)?.let { length > it } == true -> ApiError("name_too_long")
            else -> null
        }
    }

    /**
     * A malformed avatar string gives the default avatar.
     */
    private fun parseAvatar(avatar: String?): AvatarData = try {
        // A null avatar string also falls back to AvatarData.archer.
        avatar?.let { AvatarData.parse(it) } ?: AvatarData.archer
    } catch (e: IllegalArgumentException) {
        AvatarData.archer
    }

    /**
     * The portrait's tile from the atlas: 10 columns of 90x90 tiles in the order of `names`.
     */
    private fun loadPortraitTile(name: String, receiver: (Bitmap?) -> Unit) {
        SupercellId.sharedServices.localAssetManager.loadDrawable(ATLAS) { atlas, _ ->
            val index = SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.NAMES)?.indexOf(name) ?: -1
            // The names list is read when the atlas arrives. A name that is not in the list gives
            // index -1, which is passed to cropAtlasTile as it is.
            receiver(BitmapHelper.cropAtlasTile(atlas, index, 10, 90, 90))
        }
    }

    fun loadAvatarImage(avatar: AvatarData, imageView: ImageView, resources: Resources) {
        loadPortraitTile(avatar.name) { tile ->
            tile?.let {
                // A null tile leaves the image view as it was.
                imageView.setImageDrawable(BitmapHelper.createCircularDrawable(it, avatar.background.startColor, avatar.background.endColor, resources))
            }
        }
    }

    fun loadPortrait(avatar: String, imageView: ImageView, resources: Resources) {
        loadAvatarImage(parseAvatar(avatar), imageView, resources)
    }

    /**
     * The callback gets the portrait's pixels over its gradient, their size, width and height;
     * nothing when the portrait is not in the atlas.
     */
    fun loadPortraitBytes(avatar: String?, callback: (ByteArray, Int, Int, Int) -> Unit) {
        val data = parseAvatar(avatar)
        loadPortraitTile(data.name) { tile ->
            tile?.let { BitmapHelper.readPixelBytes(it, data.background.startColor, data.background.endColor, callback) }
        }
    }
}
