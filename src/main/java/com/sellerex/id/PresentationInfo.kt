/*
 * Describes what a presentation should show: a default view with optional identifier and state, a
 * public profile by scid, or a friend's info. Each subclass writes its own fields to a parcel and
 * exposes a CREATOR whose read order must match that write.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable

sealed class PresentationInfo : KParcelable {
    /**
     * Null unless overridden; only Default overrides it, so PublicProfile and FriendInfo report
     * null here even though they carry a scid.
     */
    open val identifier: String? = null

    override fun describeContents(): Int {
        return 0
    }

    class Default(override val identifier: String?, @JvmField val state: String?) : PresentationInfo() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(identifier)
            parcel.writeString(state)
        }

        companion object DefaultPresentationCompanion {
            @JvmField
            val CREATOR: Parcelable.Creator<Default> = PresentationDefaultCreator()
        }
    }

    class PublicProfile(@JvmField val scid: String) : PresentationInfo() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(scid)
        }

        companion object PublicProfileCompanion {
            @JvmField
            val CREATOR: Parcelable.Creator<PublicProfile> = PublicProfileCreator
        }
    }

    class FriendInfo(
        @JvmField val scid: String,
        @JvmField val name: String?,
        @JvmField val avatarImage: String?
    ) : PresentationInfo() {
        /**
         * The order scid, name, avatarImage must match FriendInfoCreator's reads.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(scid)
            parcel.writeString(name)
            parcel.writeString(avatarImage)
        }

        companion object FriendInfoCompanion {
            @JvmField
            val CREATOR: Parcelable.Creator<FriendInfo> = FriendInfoCreator()
        }
    }
}
