/*
 * Tags a profile as coming from the server or from persistent storage, with an optional local
 * profile that takes precedence. resolveProfile returns the local profile when it is set, and
 * serverProfile is null in the storage case. withLocalProfile returns a new instance of the same
 * kind with its local profile replaced, or cleared when given null.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdProfile

internal sealed class ProfileSource {
    data class FromServer(val fromServer: IdProfile, val local: IdProfile? = null) : ProfileSource()
    data class FromPersistentStorage(val fromPersistentStorage: IdProfile, val local: IdProfile? = null) : ProfileSource()

    fun resolveProfile(): IdProfile = when (this) {
        is FromServer -> {
            local ?: fromServer
        }
        is FromPersistentStorage -> {
            local ?: fromPersistentStorage
        }
    }

    val serverProfile: IdProfile?
        get() = when (this) {
            is FromServer -> {
                fromServer
            }
            is FromPersistentStorage -> {
                null
            }
        }

    fun withLocalProfile(profile: IdProfile?) = when (this) {
        is FromServer -> {
            FromServer(fromServer, profile)
        }
        is FromPersistentStorage -> {
            FromPersistentStorage(fromPersistentStorage, profile)
        }
    }
}
