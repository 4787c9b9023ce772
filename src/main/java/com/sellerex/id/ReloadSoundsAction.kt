/*
 * Loads every file in the audio directory into the shared sound player, with one load call per
 * directory entry. This happens only while a context is still reachable and sound effects are
 * enabled in the config.
 */
package com.sellerex.id

import com.sellerex.id.ui.cache.AssetFileStore
import java.io.File

object ReloadSoundsAction : () -> Unit {

  override fun invoke() {
    // Does nothing once the context has been garbage collected.
    val context = SupercellId.weakContext?.get() ?: return
    SupercellId.sharedServices.soundPlayer.apply {
      if (!SupercellId.sharedServices.config.sfxEnabled) {
        return
      }

      // A missing audio directory, or a path that is not a directory, loads nothing.
      AssetFileStore.getAudioDirectory(context)
        ?.takeIf { it.isDirectory }
        ?.let { audioDirectory -> audioDirectory.list()?.forEach { load(File(audioDirectory, it)) } }
    }
  }

}
