/*
 * Builds a JSON copy of one profile and writes it as a string into the "IdProfiles" preferences
 * under the given key, the same file and key-per-profile layout that
 * ProfileManager.loadFromStorage reads. One call builds, stores and applies the entry, then
 * returns the editor it used.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.SharedPreferences
import com.sellerex.id.model.IdProfile
import org.json.JSONArray
import org.json.JSONObject

internal class SaveProfileToStorage(
        private val profile: IdProfile,
        private val context: Context,
        private val key: String
) : () -> SharedPreferences.Editor {

    override fun invoke(): SharedPreferences.Editor {
        return context.getSharedPreferences("IdProfiles", Context.MODE_PRIVATE)!!.edit().apply {
            profile.run {
                val json = JSONObject()
                json.put("scid", scid)
                // The name and its changeAllowed value are nested together and written only when
                // the name is non-null; the avatar follows the same rule.
                name?.let { profileName ->
                    json.put("name", JSONObject().apply {
                        put("name", profileName)
                        put("changeAllowed", nameChangeAllowed.time)
                    })
                }
                avatarImage?.let { profileAvatarImage ->
                    json.put("avatarImage", JSONObject().apply {
                        put("image", profileAvatarImage)
                        put("changeAllowed", avatarChangeAllowed.time)
                    })
                }
                // putOpt leaves the key out entirely when qrCodeURL is null.
                json.putOpt("qrCodeURL", qrCodeURL)
                json.put("universalLink", universalLink)
                json.put("forcedOfflineStatus", forcedOfflineStatus)
                json.put("blockIncomingFriendRequests", blockIncomingFriendRequests)

                // Each system is serialized through its own toJson and kept in list order, and an
                // empty list is still written as an empty array.
                val availableSystems = JSONArray()
                this.availableSystems.forEach {
                    availableSystems.put(it.toJson())
                }
                json.put("availableSystems", availableSystems)

                val connectedSystems = JSONArray()
                this.connectedSystems.forEach {
                    connectedSystems.put(it.toJson())
                }
                json.put("connectedSystems", connectedSystems)

                putString(key, json.toString())
                // apply schedules the disk write without waiting for it, so the returned editor
                // has already been applied.
                apply()
            }
        }
    }
}
