/*
 * Plays a sound effect each time an accessibility click event is sent for the host view. The
 * effect is picked by index from SoundPlayer.SoundEffect.
 */
package com.sellerex.id.util

import android.view.View
import android.view.accessibility.AccessibilityEvent
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer

class AccessibilityModeDelegate internal constructor(private val soundEffectIndex: Int): View.AccessibilityDelegate() {
    override fun sendAccessibilityEvent(host: View, eventType: Int) {
        super.sendAccessibilityEvent(host, eventType)
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            val soundEffect =
                if (soundEffectIndex in 0 until SoundPlayer.SoundEffect.values().size)
                    SoundPlayer.SoundEffect.values()[soundEffectIndex]
                else SoundPlayer.SoundEffect.values()[0]
            SupercellId.sharedServices.soundPlayer.play(soundEffect)
        }
    }
}
