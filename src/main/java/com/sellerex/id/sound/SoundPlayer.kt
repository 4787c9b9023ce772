/*
 * Plays a few short UI sound effects through one SoundPool limited to a single stream. load stores
 * a sample id only for files whose name matches an effect, and play uses that id. All pool and map
 * access is synchronized on the instance.
 */
package com.sellerex.id.sound

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.sellerex.id.SupercellId
import java.io.File

internal class SoundPlayer {
    private var soundPool = this.createSoundPool()
    private val soundIds = mutableMapOf<SoundEffect, Int>()

    enum class SoundEffect(val fileName: String) {
        BUTTON_01("generic_button_01"),
        CANCEL_BUTTON_01("cancel_btn_01"),
        TAB_SWITCH("switching_tabs_jump_02");

        companion object {
            @JvmField
            val values = SoundEffect.values()
        }
    }

    private fun createSoundPool(): SoundPool {
        // API 21 and later use the builder with game sonification attributes; older versions use
        // the deprecated constructor on the music stream.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            SoundPool.Builder().setMaxStreams(1).setAudioAttributes(AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build())
                .build()
        else
            @Suppress("DEPRECATION")
            SoundPool(1, AudioManager.STREAM_MUSIC, 0)
    }

    /**
     * After reset the map is empty, so every effect must be loaded again before it plays.
     */
    fun reset() {
        synchronized (this) {
            this.soundIds.clear()
            this.soundPool.release()
            this.soundPool = createSoundPool()
        }
    }

    fun play(effect: SoundEffect) {
        if (!SupercellId.sharedServices.config.sfxEnabled) return
        synchronized (this) {
            val soundId = this.soundIds[effect] ?: return
            // Plays at quarter volume on both channels, priority 1, no loop, normal rate.
            this.soundPool.play(soundId, .25f, .25f, 1, 0, 1.0f)
        }
    }

    fun load(file: File) {
        if (!SupercellId.sharedServices.config.sfxEnabled) return
        val effect = SoundEffect.values().firstOrNull {it.fileName == file.nameWithoutExtension} ?: return

        synchronized (this) {
            // An effect that already has a stored id is not loaded again, so a second matching
            // file does not replace the first.
            if (this.soundIds[effect] == null) {
                val soundId = this.soundPool.load(file.absolutePath, 1)
                // SoundPool returns 0 when the sample could not be loaded
                if (soundId != 0) {
                    this.soundIds[effect] = soundId
                }
            }
        }
    }
}
