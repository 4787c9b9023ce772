/*
 * Encodes an avatar as a name plus two background colors in a versioned, comma-separated string,
 * and parses that string back. parse falls back to the shared archer avatar when the part count or
 * version is wrong. Equality and hashing cover exactly the name and the background.
 */
package com.sellerex.id.util

import android.graphics.Color

class AvatarData(val name: String, val background: AvatarBackground) {

    fun getAvatarString(): String {
        // Masking drops the alpha byte, so 0xFFE9E9E9 becomes "#E9E9E9". parseColor later reads
        // six digits as opaque, so translucent colors do not round-trip.
        val startColor = String.format("#%06X", 0xFFFFFF and this.background.startColor)
        val endColor = String.format("#%06X", 0xFFFFFF and this.background.endColor)

        // For archer this yields "0,archer,#E9E9E9,#E9E9E9".
        return AVATAR_DATA_VERSION_1 + SEPARATOR + this.name + SEPARATOR + startColor + SEPARATOR + endColor
    }

    override fun toString(): String {
        return getAvatarString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AvatarData) {
            return false
        }
        if (this.name != other.name || this.background != other.background) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + background.hashCode()
        return result
    }

    companion object {
        private val AVATAR_DATA_VERSION_1 = "0"
        private val SEPARATOR = ","

        internal val defaultBackground = AvatarBackground(0xFFE9E9E9.toInt(), 0xFFE9E9E9.toInt())
        val archer = AvatarData("archer", defaultBackground)

        fun parse(avatarString: String): AvatarData {
            val parts = avatarString.split(SEPARATOR)

            if (parts.size != 4 || parts[0] != AVATAR_DATA_VERSION_1) {
                return archer
            }

            // Only the count and version are checked first, so Color.parseColor throws
            // IllegalArgumentException on a color part it cannot read.
            return AvatarData(parts[1],
                AvatarBackground(Color.parseColor(parts[2]), Color.parseColor(parts[3])))
        }

        fun create(name: String?, background: AvatarBackground?): AvatarData? {
            return if (name != null && background != null) AvatarData(name, background) else null
        }
    }

}
