/*
 * Keeps a localized string table and an English fallback table in memory, preferring a non-empty
 * localized value on lookup. loadLanguage parses both through async, and UpdateResultHandler
 * stores the result before calling notifyListeners. notifyListeners hands strings on the main
 * thread to callbacks left by getStringAsync. saveLanguage writes downloaded bytes to the cache
 * directory and reloads from them. The listener map is shared across threads and guarded by
 * synchronizing on it.
 */
package com.sellerex.id.ui.cache

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sellerex.id.util.PromiseCallbacks
import com.sellerex.id.util.async
import com.sellerex.id.util.runOnMainThread
import java.io.File
import java.io.IOException
import java.io.InputStream

class LocalizationManager(internal val context: Context) {
    data class UpdateLanguageResult(val defaultEnglishCache: Map<String, String>, val cache: Map<String, String>?)
    companion object {
        /**
         * Example: the line "title" = "Say \"hi\""; gives key title and value Say "hi"; lines that
         * do not match the whole pattern are skipped.
         */
        private val linePattern = """"(.+)" = "(.*)";""".toRegex()

        internal fun parse(stream: InputStream): Map<String, String> {
            val reader = stream.bufferedReader()
            val result = mutableMapOf<String, String>()

            reader.lineSequence()
                    .filter { it.isNotBlank() }
                    .mapNotNull { linePattern.matchEntire(it) }
                    .filter { it.groupValues.size == 3 }
                    .forEach {
                        val key = it.groupValues[1]
                        val value = it.groupValues[2]
                                .replace("\\\"", "\"")
                                .replace("\\n", "\n")

                        // A later duplicate key overwrites the earlier one.
                        result[key] = value
                    }

            return result
        }
    }

    /**
     * Callbacks per key still waiting for a localized value; sets are emptied, not removed, once
     * served.
     */
    private val listeners = mutableMapOf<String, MutableSet<(String) -> Unit>>()

    internal var currentLanguage: String? = null

    @Volatile
    internal var englishCache = mapOf<String, String>()

    @Volatile
    internal var cache = mapOf<String, String>()

    private val updates = PromiseCallbacks<UpdateLanguageResult>(UpdateResultHandler(this), {})

    fun getStringAsync(key: String, receiver: (String) -> Unit) {
        val cached = cache[key]
        // Example: with no localized entry and English "OK", the receiver gets "OK" now and the
        // localized text later; with neither, it gets an empty string.
        val value = if (cached.isNullOrEmpty()) englishCache[key] ?: "" else cached

        runOnMainThread(CallbackInvoker(receiver, value))

        /**
         * Keys without a localized value stay registered, so the receiver gets
         * the localized string once the language has been loaded.
         */

        if (cached == null) addListener(key, receiver)
    }

    /**
     * Same fallback as getStringAsync, but returns null when neither table has the key and
     * registers nothing.
     */
    fun getString(key: String): String? {
        val cached = cache[key]
        return if (cached.isNullOrEmpty()) englishCache[key] else cached
    }

    fun getEnglishString(key: String): String? {
        return englishCache[key]
    }

    internal fun localizationFile(language: String): File? {
        return AssetCache.getCacheDirectory(context)?.let { File(it, "Localizations/$language/SupercellID.strings") }
    }

    /**
     * Returns false only when there is no cache directory or its folder cannot be made; an
     * IOException deletes the partial file and is rethrown.
     */
    fun saveLanguage(language: String, data: ByteArray): Boolean {
        val file = localizationFile(language) ?: return false
        val directory = file.parentFile

        if (!directory.isDirectory && !directory.mkdirs()) return false

        try {
            file.writeBytes(data)
        } catch (exception: IOException) {
            file.delete()
            throw exception
        } finally {
            // Reloads from the in-memory bytes, not the file, and runs whether or not the write
            // succeeded.
            loadLanguage(language, stream = data.inputStream())
        }

        return true
    }

    fun loadLanguage(language: String, stream: InputStream? = null) {
        // Switching language drops the old table so lookups fall back to English until the new one
        // arrives.
        if (language != currentLanguage) {
            currentLanguage = language
            cache = emptyMap()
        }

        val loadTask = async(LoadLocalizationTask(this, stream, language))

        // The finished result reaches UpdateResultHandler through updates.
        updates.bindPromise(loadTask)
    }

    private fun addListener(key: String, callback: (String) -> Unit) {
        synchronized(listeners) {
            if (listeners.containsKey(key)) {
                listeners[key]!!.add(callback)
            } else {
                listeners[key] = mutableSetOf(callback)
            }
        }
    }

    internal fun notifyListeners() {
        synchronized(listeners) {
            for ((key, value) in listeners) {
                val cached = cache[key]
                // Keys with no value in either table keep waiting.
                val text = (if (cached.isNullOrEmpty()) englishCache[key] else cached) ?: continue

                if (value.isEmpty()) continue

                // On the main thread the callbacks are called immediately,
                // otherwise they are posted to the main thread.

                with(Looper.getMainLooper()) {
                    when (Looper.myLooper()) {
                        this -> for (callback in value) callback.invoke(text)
                        else -> {
                            val handler = Handler(this)

                            for (callback in value) handler.post(CallbackRunnable(callback, cached, text))
                        }
                    }
                }

                /**
                 * If there is no localized value for the key, the listeners stay registered
                 * because the value will be ready eventually.
                 *
                 * If the localized cache has a value, the listeners are removed because
                 * the callbacks don't need to be called anymore.
                 */

                if (cached == null) continue
                value.clear()
            }
        }
    }
}
