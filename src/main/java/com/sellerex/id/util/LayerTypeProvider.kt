/*
 * Supplies the layer type used for inner shadows as a function, so it can seed a lazy value; the
 * companion holds one shared instance.
 */
package com.sellerex.id.util

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.view.View

// Hardware layers from API 28 on, software layers before.
internal class LayerTypeProvider : () -> Int {
    override fun invoke(): Int {
        return if (SDK_INT >= Build.VERSION_CODES.P) {
            View.LAYER_TYPE_HARDWARE
        } else {
            View.LAYER_TYPE_SOFTWARE
        }
    }

    companion object {
        val instance = LayerTypeProvider()
    }
}
