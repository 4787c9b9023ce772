/*
 * Turns any error value into the localization keys the error dialog shows and carries them through
 * parcels. from accepts an existing NormalizedError, an exception or a server key; fromException
 * maps exception types to keys, and fromMessage builds the title and text keys from one key.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.ApiServerException
import java.io.IOException

/**
 * An error as the error dialog shows it: localization keys for its title, text and button (a null
 * button falls back to the generic one), and an optional replacement for the text.
 */
data class NormalizedError(
    val title: String,
    val text: String,
    val button: String? = null,
    val pair: Pair<String, String>? = null
) : KParcelable {

    /**
     * Reads in the order writeToParcel writes: title, text, button, then the pair's key, and the
     * pair's value only when that key is not null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString(),
        source.readString()?.let { key -> key to source.readString()!! }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(text)
        dest.writeString(button)
        dest.writeString(pair?.first)
        // The value is written only when there is a pair, so a null pair writes four strings and a
        // present pair writes five.
        pair?.let { dest.writeString(it.second) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NormalizedError> = NormalizedErrorCreator()

        /**
         * The server's error key K gives the keys api_error_K_title and api_error_K_text.
         */
        fun fromMessage(key: String) = NormalizedError("api_error_${key}_title", "api_error_${key}_text")

        /**
         * A server error keeps its key; a bad status code counts as "server", a failed connection
         * as "network", anything else as "generic".
         */
        fun fromException(e: Exception): NormalizedError = fromMessage(
            when (e) {
                is ApiError -> e.error
                is ApiServerException -> "server"
                is IOException -> "network"
                else -> "generic"
            }
        )

        /**
         * Anything that is not a NormalizedError, an exception or a string, null included, becomes
         * the generic error.
         */
        fun from(error: Any?): NormalizedError = when (error) {
            is NormalizedError -> error
            is Exception -> fromException(error)
            is String -> fromMessage(error)
            else -> fromMessage("generic")
        }
    }
}
