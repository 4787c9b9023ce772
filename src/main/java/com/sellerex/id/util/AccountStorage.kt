/*
 * Keeps the current account and a map of remembered accounts keyed by supercellId in memory. It
 * persists them, along with pending login, pending registration and a tutorial flag, as JSON
 * strings in SecureStorage under environment-prefixed keys. loadAccounts fills the in-memory
 * fields from storage and saveAccounts writes them back. putAccount changes memory only, so a
 * saveAccounts call must follow for the change to last, while forgetAccount saves at once. Pending
 * state and the tutorial flag bypass the fields and go straight to storage on every call.
 */
package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.IdAccount
import com.sellerex.id.IdPendingLogin
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdAccountStorage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class AccountStorage(private val context: Context, val environment: String) : SupercellIdAccountStorage {
  private val preferencesName = "AccountStorage"
  /**
   * With environment "dev", the account list is stored under "SCID_dev_accounts", which keeps each
   * environment's data apart.
   */
  private val keyPrefix = "SCID_${environment}_"

  @JvmField
  var currentAccount: IdAccount? = null
  @JvmField
  var accounts = mapOf<String, IdAccount>()

  companion object ScidTokenParser {
    // Decodes the first two dot-separated segments, parses the second as JSON and returns its
    // "scid". Any exception, such as fewer than two segments, a bad encoding or a missing key,
    // yields null.
    fun parseScid(scidToken: String): String? = try {
      val parts = scidToken.split(".").toTypedArray()
      listOf(JwtDecoder.decodeBase64(parts[0]), JwtDecoder.decodeBase64(parts[1]))[1]
        .let(::JSONObject)
        .getString("scid")
    } catch (e: Exception) {
      null
    }

    val maxStoredAccounts: Long
      get() {
        val remote = SupercellId.remoteConfiguration.getLong(RemoteConfigKey.MAX_STORED_ACCOUNTS)
        // A remote value that is zero, negative or absent falls back to 50.
        return remote?.takeIf { it > 0 } ?: 50
      }
  }

  private fun readValue(key: String): String? =
    SecureStorage.get(context).preferences?.getString(keyPrefix + key)

  fun writeValue(key: String, value: String?) {
    SecureStorage.get(context).putValue(keyPrefix + key, value)
  }

  fun putAccount(rememberMe: Boolean, account: IdAccount) {
    // Adds or replaces the entry by supercellId, or removes that id when the account is not
    // remembered; currentAccount is left untouched.
    if (rememberMe) {
      accounts += account.supercellId to account
    } else {
      accounts -= account.supercellId
    }
  }

  fun loadAccounts() {
    readValue("currentAccount")?.let { state ->
      try {
        // Unparseable JSON keeps whatever value the field already held.
        currentAccount = IdAccount(JSONObject(state))
      } catch (e: JSONException) {
      }
    }

    readValue("accounts")?.let { state ->
      try {
        val array = JSONArray(state)
        // If two entries share a supercellId, toMap keeps the later one.
        accounts = (0 until array.length())
          .map { IdAccount(array.getJSONObject(it)) }
          .map { it.supercellId to it }
          .toMap()
      } catch (e: JSONException) {
      }
    }
  }

  fun saveAccounts() {
    // With no current account this stores the text "null", which JSONObject rejects on load, so
    // currentAccount is left unset.
    writeValue("currentAccount", currentAccount?.toJsonObject().toString())

    writeValue("accounts", JSONArray().apply {
      accounts.values.forEach {
        put(it.toJsonObject())
      }
    }.toString())
  }

  override fun getCurrentAccount(): IdAccount? = currentAccount

  override fun getAccounts(): Array<IdAccount> =
    accounts.values
      .sortedWith(AccountEmailComparator())
      .toTypedArray()

  override fun forgetAccount(supercellId: String, signOutToken: String?) {
    if (accounts.containsKey(supercellId)) {
      accounts -= supercellId
    }
    if (currentAccount?.supercellId == supercellId) {
      currentAccount = null
    }
    saveAccounts()
  }

  override fun getPendingRegistration(): IdPendingRegistration? {
    return readValue("pendingRegistration")?.let { state ->
      try {
        IdPendingRegistration(JSONObject(state))
      } catch (e: JSONException) {
        null
      }
    }
  }

  override fun setPendingRegistrationWithEmail(email: String, acceptMarketing: Boolean) {
    writeValue(
      "pendingRegistration",
      IdPendingRegistration(email, null, acceptMarketing).toJSONObject().toString()
    )
  }

  override fun setPendingRegistrationWithPhone(phone: String) {
    writeValue(
      "pendingRegistration",
      IdPendingRegistration(null, phone, false).toJSONObject().toString()
    )
  }

  override fun clearPendingRegistration() = writeValue("pendingRegistration", null)

  override fun getPendingLogin(): IdPendingLogin? {
    return readValue("pendingLogin")?.let { state ->
      try {
        IdPendingLogin(JSONObject(state))
      } catch (e: JSONException) {
        null
      }
    }
  }

  override fun setPendingLoginWithEmail(email: String, rememberMe: Boolean) {
    writeValue("pendingLogin", IdPendingLogin(email, null, rememberMe).toJSONObject().toString())
  }

  override fun setPendingLoginWithPhone(phone: String, rememberMe: Boolean) {
    writeValue("pendingLogin", IdPendingLogin(null, phone, rememberMe).toJSONObject().toString())
  }

  override fun clearPendingLogin() = writeValue("pendingLogin", null)

  /**
   * Only the exact string "true" counts; a missing or different value reads as false.
   */
  override fun isTutorialComplete(): Boolean = readValue("tutorialComplete") == true.toString()
  override fun setTutorialComplete() = writeValue("tutorialComplete", true.toString())
}
