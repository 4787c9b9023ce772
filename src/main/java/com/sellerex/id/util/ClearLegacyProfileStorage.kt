/*
 * Wipes the "IdProfiles" preferences used for saved profiles, deleting the whole file on Android N
 * and later and otherwise clearing every entry in it.
 */
package com.sellerex.id.util

import android.content.Context
import android.os.Build

internal class ClearLegacyProfileStorage(
        private val context: Context
) : () -> Unit {

    override fun invoke() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences("IdProfiles")
        }
        else {
            context.getSharedPreferences("IdProfiles", Context.MODE_PRIVATE)?.edit()?.apply {
                clear()
                apply()
            }
        }
    }
}
