/*
 * Wipes the "ClientState" preferences: from Android N the file is deleted and its Boolean result
 * returned; earlier every key is cleared and the editor returned.
 */
package com.sellerex.id.util

import android.content.Context
import android.os.Build

class ClientStateClearer(private val context: Context) : () -> Any? {
    override fun invoke(): Any? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences("ClientState")
        } else {
            val preferences = context.getSharedPreferences("ClientState", Context.MODE_PRIVATE)
            preferences?.edit()?.apply {
                clear()
                apply()
            }
        }
    }
}
