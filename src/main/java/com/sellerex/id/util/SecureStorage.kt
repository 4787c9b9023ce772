/*
 * Wraps a SecurePreferences store obtained per Context through the companion's LazyWithArg.
 * preferences is null when creation throws SecurePreferencesException, so putValue then writes
 * nothing.
 */
package com.sellerex.id.util

import android.content.Context

internal class SecureStorage private constructor(context: Context) {
  val preferences: SecurePreferences? = try {
    createPreferences(context)
  } catch (e: SecurePreferences.SecurePreferencesException) {
    val s = "failed to create secure preferences $e"
    null
  }

  fun putValue(key: String, value: String?) = preferences?.put(key, value)

  companion object : LazyWithArg<SecureStorage, Context>(::SecureStorage) {
    private fun createPreferences(context: Context): SecurePreferences {
      val name = "com.sellerex.id.util.PersistentStorage"

      // The password is derived from the package name, walked from its last character backwards
      val keyChars = "PLACEHOLDER_KEY_24_CHARS".toCharArray()
      val packageName = context.packageName
      // Each key character is the package character XOR a cycling keyChars character, masked to
      // five bits plus 48, so it lies between '0' and 'O'. The key is as long as the package name.
      val key = packageName.indices.reversed()
        .joinToString("") { i ->
          (((packageName[i].code xor keyChars[i % keyChars.size].code) and 31) + 48).toChar().toString()
        }

      return SecurePreferences(context, name, key, true)
    }
  }
}
