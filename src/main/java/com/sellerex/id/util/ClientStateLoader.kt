/*
 * Reads the JSON string stored under key in the "ClientState" preferences, turns it into a
 * ClientState, wraps it in a ResetTo action, and both dispatches that action to the repository and
 * returns it.
 */
package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.model.ClientState
import com.sellerex.id.util.ClientStateRepository.ClientAction
import org.json.JSONException
import org.json.JSONObject

internal class ClientStateLoader(
    private val store: ClientStateRepository,
    private val context: Context,
    private val key: String
) :
    () -> ClientAction.ResetTo
{
    override fun invoke(): ClientAction.ResetTo {
        return loadFromPreferences().also { action ->
            store.dispatchAction(action)
        }
    }

    private fun loadFromPreferences(): ClientAction.ResetTo {
        val stateData = context.getSharedPreferences("ClientState", Context.MODE_PRIVATE)?.run {
            getString(key, null)?.let { serialized ->
                try {
                    val stateJson = JSONObject(serialized)
                    ClientState(stateJson)
                } catch (error: JSONException) {
                    // Unreadable stored state falls back to a fresh state.
                    null
                }
            }
        }
        // A missing key or unparseable JSON both yield an empty ClientState, so each call still
        // resets the repository.
        return ClientAction.ResetTo(stateData ?: ClientState())
    }
}
