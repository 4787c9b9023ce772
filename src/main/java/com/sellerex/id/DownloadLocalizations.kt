/*
 * When connected and some local asset paths are marked mismatched, starts one round of downloads
 * for them from the localization loader's base URL. Only one round runs at a time, tracked by the
 * loader's pendingDownloads counter. The paths are ordered by a comparator built from a set of
 * accepted names before any request starts. Each request's bytes or error go to the same per-path
 * LocalizationDownloadCallback, which also holds the shared LoggingCallback.
 */
package com.sellerex.id

import com.sellerex.id.ui.cache.ByteArrayCallback
import com.sellerex.id.ui.cache.ErrorLogCallback
import com.sellerex.id.ui.cache.LocalizationComparator
import com.sellerex.id.ui.cache.LocalizationDownloadCallback
import com.sellerex.id.ui.cache.ReadBytesFunction
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.failWith
import com.sellerex.id.util.successWith

object DownloadLocalizations : (Boolean) -> Unit {
  override fun invoke(connected: Boolean) {
    if (connected) {
      if (SupercellId.sharedServices.localAssetManager.mismatchedAssetPaths.isNotEmpty()) {
        val loader = SupercellId.sharedServices.localizationLoader
        val callback: (Boolean) -> Unit = LoggingCallback
        // A download round is already in progress
        if (loader.pendingDownloads > 0) {
          callback(false)
        } else {
          // Accepted names are always "Localizations" plus the drawable names, then profile
          // locales for accounts that can show a profile, or else the base locales plus the
          // configured game.
          val acceptedLanguages = setOf("Localizations") +
              SupercellId.sharedServices.localAssetManager.drawables.names() +
              if (SupercellId.sharedServices.account?.canShowProfile == true) {
                loader.profileLocales
              } else {
                loader.baseLocales + SupercellId.sharedServices.config.game
              }
          val paths = SupercellId.sharedServices.localAssetManager.mismatchedAssetPaths
            .sortedWith(LocalizationComparator(acceptedLanguages))
          if (paths.isEmpty()) {
            callback(true)
          } else {
            // The counter is set to the full path count before any request starts, so a call
            // arriving meanwhile takes the in-progress branch.
            loader.pendingDownloads = paths.size
            for (path in paths) {
              // A leading slash is trimmed so that a path of "/a/b.json" is appended as
              // "/a/b.json", not "//a/b.json".
              val url = loader.baseUrl + "/" + path.trimStart('/')
              val onComplete: (Any?) -> Unit = LocalizationDownloadCallback(url, path, loader, callback)
              NetworkUtil.getData(url, false, ReadBytesFunction)
                .successWith(ByteArrayCallback(onComplete))
                .failWith(ErrorLogCallback(onComplete))
            }
          }
        }
      }
    } else {
      SupercellId.javaClass.name
    }
  }
}
