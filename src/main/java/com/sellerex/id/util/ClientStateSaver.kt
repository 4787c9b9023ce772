/*
 * Writes state as JSON of the form {"seenInGameFriends": [...]} under key in the "ClientState"
 * preferences, the same file and key scheme ClientStateLoader reads.
 */
package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.model.ClientState
import org.json.JSONArray
import org.json.JSONObject

class ClientStateSaver(private val state: ClientState, private val context: Context, private val key: String) :
    () -> Any? {
    override fun invoke(): Any? {
        val editor = context.getSharedPreferences("ClientState", Context.MODE_PRIVATE).edit()
        val stateJson = JSONObject().apply {
            val seenFriendsJson = JSONArray().apply {
                for (seenFriend in state.seenInGameFriends) {
                    put(seenFriend)
                }
            }
            put("seenInGameFriends", seenFriendsJson)
        }
        editor.putString(key, stateJson.toString())
        // apply writes to disk in the background; the returned editor serves only as the invoke
        // result.
        editor.apply()
        return editor
    }
}
