/*
 * Wraps one private SharedPreferences file and stores each string as Base64 of a random 16-byte IV
 * followed by its AES/CBC ciphertext. The AES key is the SHA-256 of secureKey, so every run must
 * pass the same secureKey to read values back. With a different key, values stored before it
 * cannot be read, and with encryptKeys their stored keys are not even found.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * SharedPreferences whose values are AES-encrypted with a key derived from secureKey. With
 * encryptKeys, the stored keys are hashes of the given ones.
 */
internal class SecurePreferences(context: Context, name: String, secureKey: String, private val encryptKeys: Boolean) {

    class SecurePreferencesException(cause: Throwable) : RuntimeException(cause)

    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val key = try {
        /**
         * SHA-256 gives 32 bytes, so this is a 256-bit AES key.
         */
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secureKey.toByteArray()), "AES")
    } catch (e: GeneralSecurityException) {
        throw SecurePreferencesException(e)
    }

    private fun storedKey(key: String): String = if (encryptKeys) {
        // The hash covers the derived key bytes followed by the name's bytes. The same name
        // therefore maps to a different stored key under a different secureKey.
        Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest((this.key.encoded + key.toByteArray())), Base64.NO_WRAP)
    } else key

    /**
     * A null value removes the key.
     */
    fun put(key: String, value: String?) {
        val editor = preferences.edit()
        if (value == null) editor.remove(storedKey(key)) else editor.putString(storedKey(key), encrypt(value))
        // apply writes to disk in the background. getString sees the new value at once.
        editor.apply()
    }

    /**
     * Null when the key is missing or its value cannot be decrypted.
     */
    fun getString(key: String): String? = preferences.getString(storedKey(key), null)?.let {
        try {
            decrypt(it)
        } catch (e: GeneralSecurityException) {
            // A wrong key or corrupted ciphertext usually ends here, as a BadPaddingException.
            null
        } catch (e: IllegalArgumentException) {
            // Base64.decode throws this for text that is not Base64. IvParameterSpec throws it
            // when fewer than 16 bytes were decoded.
            null
        }
    }

    private fun encrypt(value: String): String {
        // A fresh IV for every write means the same value is stored differently each time.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        // Example: a 5-byte UTF-8 value pads to one 16-byte block, so 16 IV bytes plus 16 cipher
        // bytes give 32 bytes before Base64.
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    private fun decrypt(value: String): String {
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The first 16 bytes are the IV that encrypt put in front of the ciphertext.
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }
}
