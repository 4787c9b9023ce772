/*
 * Acts as the single entry point between a host app and the ID screens, holding the application
 * context weakly, a host delegate and an optional host-supplied account storage that
 * `setupWithDelegate` installs. Most public calls return early or do nothing until setup has run,
 * because they first look up the context or the delegate. Account changes go to the internal
 * persistent storage only when no external storage was given, and are otherwise passed only to the
 * delegate. Remote configuration is cached in memory, persisted in shared preferences and pushed
 * to registered listeners. Account binding hands a `CompletableDeferred` to the caller, and the
 * host later completes it through one of three callbacks.
 */
package com.sellerex.id

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.ProfileInfoFactory
import com.sellerex.id.api.ResponseDataRouter
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.ui.cache.ManifestFailedHandler
import com.sellerex.id.ui.cache.ManifestLoadedHandler
import com.sellerex.id.ui.cache.RemoteResourceInterceptor
import com.sellerex.id.ui.muteinvites.MuteInvitesDialog
import com.sellerex.id.util.AccountStorage
import com.sellerex.id.util.ArabicInterceptor
import com.sellerex.id.util.ClearImageCacheTask
import com.sellerex.id.util.ClearLegacyProfileStorage
import com.sellerex.id.util.DisplayDensity
import com.sellerex.id.util.FriendsResetHandler
import com.sellerex.id.util.FriendsStore
import com.sellerex.id.util.JsonConfigReader
import com.sellerex.id.util.JwtDecoder
import com.sellerex.id.util.ProfileFieldSelector
import com.sellerex.id.util.ProfileInfoHandler
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.ClientStateSaver
import com.sellerex.id.util.SaveProfileToStorage
import com.sellerex.id.util.Session
import com.sellerex.id.util.ViewAttributesInterceptor
import com.sellerex.id.util.async
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.failWith
import com.sellerex.id.util.then
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.successWith
import io.github.inflationx.viewpump.ViewPump
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap

@Suppress("unused")
object SupercellId {
    /**
     * Holds at most one binding in flight, set by `bindAccount`. Each completing callback also
     * clears it, so any later callback finds null and has no effect.
     */
    private var pendingAccountBinding: CompletableDeferred<String>? = null

    /**
     * Completes the awaiting caller successfully with the game's token.
     */
    fun accountBound(token: String) {
        pendingAccountBinding?.complete(token)
        pendingAccountBinding = null
    }

    /**
     * Fails the awaiting caller with an `ApiError` carrying this error key, so whoever awaits the
     * deferred gets an exception.
     */
    fun accountBindingFailed() {
        pendingAccountBinding?.completeExceptionally(
            ApiError("gameclient_error_accountBindingFailed")
        )
        pendingAccountBinding = null
    }

    fun accountAlreadyBound() {
        pendingAccountBinding?.completeExceptionally(
            ApiError("gameclient_error_accountAlreadyBound")
        )
        pendingAccountBinding = null
    }

    /**
     * Host callbacks. Many operations below are skipped without any error while this is null.
     */
    internal var delegate: SupercellIdDelegate? = null
        private set
    /**
     * Holds the application context weakly. A non-null reference can still return null from
     * `get()`, which most methods treat the same as not being set up.
     */
    internal var weakContext: WeakReference<Context>? = null
        private set
    /**
     * When set, account data lives in the host's storage and the internal persistent storage is
     * bypassed. See `useInternalAccountStorage`.
     */
    internal var externalAccountStorage: SupercellIdAccountStorage? = null
        private set

    /**
     * Resolved on every access, so replacing the external storage in `setupWithDelegate` takes
     * effect immediately.
     */
    private val accountStorage: SupercellIdAccountStorage
        get() = externalAccountStorage ?: sharedServices.persistentAccountStorage

    /**
     * Null means not loaded yet. The `remoteConfiguration` getter fills it from shared preferences
     * on first use.
     */
    private var cachedRemoteConfiguration: JsonConfigReader? = null

    val accounts: Array<IdAccount> get() = accountStorage.getAccounts()

    /**
     * Gives an empty array when there is no delegate.
     */
    val ingameFriends: Array<IdIngameFriend>
        get() = delegate?.getIngameFriends() ?: emptyArray()

    /**
     * Set by `present` from the presentation info. The value "maintenance" forces the maintenance
     * flag sent to listeners to true, whatever the remote configuration says.
     */
    internal var forcedView: String? = null
        private set

    /**
     * Only checks that both setup values were assigned, not that the context is still alive.
     */
    internal val isInitialized: Boolean
        get() = weakContext != null && delegate != null

    /**
     * Picks the region in priority order: a non-empty configured `playerRegion`, then the SIM
     * country (read only with READ_PHONE_STATE granted and a telephony feature present), then the
     * default locale's country, and finally "DEFAULT". The result is uppercased. Example: a
     * playerRegion of "", a SIM country of "fi" and a locale country of "US" give "FI".
     */
    internal fun getCurrentRegion(): String {
        val country: String? = Locale.getDefault().country
        val ctx = weakContext?.get()
        val weakRef = this.weakContext?.get()
        var simCountryIso: String? = null
        if(ctx != null && ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        ) {
            if(weakRef != null && weakRef.packageManager != null) {
                if(weakRef.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    val telephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    simCountryIso = telephonyManager.simCountryIso
                }
            }
        }
        val playerRegion = sharedServices.config.playerRegion
        var region = playerRegion

        // An empty configured region counts as missing so that the fallbacks below apply.
        if (region == null || region.isEmpty()) {
            region = null
        }

        // `ifEmpty { null }` makes an empty SIM or locale country fall through to the next source
        // instead of winning.
        region = region ?: simCountryIso?.ifEmpty { null } ?: country?.ifEmpty { null }
        region = region ?: "DEFAULT"
        return region.toUpperCase()
    }

    /**
     * Built by `SessionFactory` on first access rather than at setup. Kotlin's `lazy` with an
     * initializer is synchronized by default, so it is created once.
     */
    internal val sharedServices: Session by lazy(SessionFactory)

    /**
     * This helper and the pending login, registration and tutorial helpers below forward to
     * whichever storage `accountStorage` selects, so with an external storage the host keeps this
     * state.
     */
    internal fun setPendingLoginWithEmail(email: String, allowRegistration: Boolean) {
        accountStorage.setPendingLoginWithEmail(email,allowRegistration)
    }

    internal fun setPendingLoginWithPhone(phone: String, allowRegistration: Boolean) {
        accountStorage.setPendingLoginWithPhone(phone, allowRegistration)
    }

    internal fun clearPendingLogin() {
        accountStorage.clearPendingLogin()
    }

    internal fun setPendingRegistrationWithEmail(email: String, marketingEmails: Boolean) {
        accountStorage.setPendingRegistrationWithEmail(email, marketingEmails)
    }

    internal fun setPendingRegistrationWithPhone(phone: String) {
        accountStorage.setPendingRegistrationWithPhone(phone)
    }

    internal fun clearPendingRegistration() {
        accountStorage.clearPendingRegistration()
    }

    internal val pendingLogin: IdPendingLogin?
        get() = accountStorage.getPendingLogin()

    internal val pendingRegistration: IdPendingRegistration?
        get() = accountStorage.getPendingRegistration()

    internal val isTutorialComplete: Boolean
        get() = accountStorage.isTutorialComplete()

    internal fun setTutorialComplete() {
        accountStorage.setTutorialComplete()
    }

    /**
     * Always writes to the internal persistent storage, even when an external storage is set.
     * `setTutorialComplete`, by contrast, goes through `accountStorage`.
     */
    fun clearTutorialComplete() {
        sharedServices.persistentAccountStorage.writeValue("tutorialComplete", null)
    }


    internal val useInternalAccountStorage: Boolean
        get() = externalAccountStorage == null

    /**
     * Always null while an external storage is in use, even if the host has a signed-in account.
     */
    val currentAccount: IdAccount?
        get() = if (useInternalAccountStorage) sharedServices.persistentAccountStorage.currentAccount else null

    /**
     * Calling again replaces all three values. Passing no storage switches back to internal
     * storage. Only the application context is kept, never the passed context itself.
     */
    fun setupWithDelegate(context: Context, delegate: SupercellIdDelegate, accountStorage: SupercellIdAccountStorage? = null) {
        SupercellId.weakContext = WeakReference(context.applicationContext)
        SupercellId.delegate = delegate
        externalAccountStorage = accountStorage
        // Installs the three inflation interceptors globally for ViewPump, in this order.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(RemoteResourceInterceptor())
                .addInterceptor(ArabicInterceptor)
                .addInterceptor(ViewAttributesInterceptor())
                .build())
        DisplayDensity.updateDensity(context.applicationContext.resources)
    }

    /**
     * Gives a reader over null when there is no live context, no stored text, or text that
     * `JSONObject` cannot parse.
     */
    private fun loadStoredConfiguration(): JsonConfigReader {
        val ctx = this.weakContext?.get() ?: return JsonConfigReader(null)

        val prefs = ctx.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val jsonText = prefs.getString("storedConfiguration", null)
        var json: JSONObject? = null
        if (jsonText != null) {
            try {
                json = JSONObject(jsonText)
            } catch (e: JSONException) {
                // A corrupt stored configuration is treated as missing
            }
        }
        return JsonConfigReader(json)
    }

    /**
     * Without a live context it returns before touching anything, so the in-memory cache also
     * survives. Otherwise the next `remoteConfiguration` read reloads from preferences, which no
     * longer hold the key.
     */
    fun clearRemoteConfiguration() {
        val ctx = this.weakContext?.get() ?: return
        cachedRemoteConfiguration = null
        val prefs = ctx.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.remove("storedConfiguration")
        editor.apply()
    }

    /**
     * Used as a weak set: the Int value is only a placeholder, and a listener that is never
     * removed disappears once it is garbage-collected. Every access locks on this map.
     */
    private val configurationListeners = WeakHashMap<ConfigurationListener, Int>()

    /**
     * Pushes the current flags right away, so a new listener starts in sync without waiting for
     * the next configuration update. Reading `remoteConfiguration` here may load it from
     * preferences while the lock is held.
     */
    internal fun addConfigurationListener(listener: ConfigurationListener):Unit {
        synchronized(configurationListeners) {
            configurationListeners[listener] = 0
            listener.onMaintenanceChanged(remoteConfiguration.getBoolean(RemoteConfigKey.MAINTENANCE) || forcedView == "maintenance")
            listener.onDisableSocialFeatureChanged(remoteConfiguration.getBoolean(RemoteConfigKey.DISABLE_SOCIAL_FEATURE))
        }
    }

    /**
     * Gives 0 if the listener was registered and null if it was not.
     */
    internal fun removeConfigurationListener(listener: ConfigurationListener): Int? {
        synchronized(configurationListeners) {
            return configurationListeners.remove(listener)
        }
    }

    /**
     * The setter runs these steps in order: update the cache, notify every listener, set the
     * friends cache lifetime, and then persist. Persisting is the only step skipped when the
     * context is gone, so the in-memory state is still updated. Example: with MAINTENANCE false
     * and `forcedView` set to "maintenance`, every listener receives true.
     */
    internal var remoteConfiguration: JsonConfigReader
        set(value)  {
            cachedRemoteConfiguration = value
            synchronized(configurationListeners) {
                for (listener in configurationListeners.keys) {
                    listener.onMaintenanceChanged(value.getBoolean(RemoteConfigKey.MAINTENANCE) || forcedView == "maintenance")
                    listener.onDisableSocialFeatureChanged(value.getBoolean(RemoteConfigKey.DISABLE_SOCIAL_FEATURE))
                }
            }
            sharedServices.friends.cacheDurationMillis = value.getLong(RemoteConfigKey.FRIENDS_CACHE_LIFETIME)

            val ctx = this.weakContext?.get()?: return
            val prefs = ctx.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString("storedConfiguration", cachedRemoteConfiguration?.toString())
            editor.apply()
        }
        get()  {
            // Loads from preferences only when nothing is cached. The elvis fallback keeps the
            // return type non-null.
            if (cachedRemoteConfiguration == null) {
                cachedRemoteConfiguration = loadStoredConfiguration()
            }
            return cachedRemoteConfiguration ?: JsonConfigReader(null)
        }

    /**
     * Acts only with internal storage and a current account, which is always cleared. An
     * invalid-token error keeps a stored account but blanks its `scidToken` and records the error.
     * An unbound-account error removes the account entirely. Any other error only clears the
     * current account. The account list is saved in all three cases.
     */
    fun loginFailed(error: String) {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.run {
                currentAccount?.let {
                    currentAccount = null
                    if (error == "login_error_invalid_token") {
                        if (accounts.containsKey(it.supercellId)) {
                            accounts = accounts.plus(it.supercellId to it.copy(scidToken = "", error = error))
                        }
                    } else if (error == "login_error_account_not_bound") {
                        accounts = accounts.minus(it.supercellId)
                    }
                    saveAccounts()
                }
            }
        }
    }

    /**
     * If the `scidToken` does not parse, storage is left unchanged, but the pending binding is
     * still completed below. A new account is remembered only if `loadRemoteProfile` is set and
     * fewer than `maxStoredAccounts` are stored. An existing account skips that limit check and
     * takes `loadRemoteProfile` directly. A null email or phone keeps the stored value.
     */
    fun accountBound(token: String, scidToken: String, email: String?, phone: String?, loadRemoteProfile: Boolean) {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.run {
                // Read the supercellId from the scidToken
                AccountStorage.ScidTokenParser.parseScid(scidToken)?.let { supercellId ->
                    val currentAccount = accounts[supercellId]
                    if (currentAccount == null) {
                        val rememberMe = loadRemoteProfile && (accounts.size < AccountStorage.maxStoredAccounts)
                        val newAccount = IdAccount(supercellId, email, phone, null, scidToken, null, rememberMe)
                        this.currentAccount = newAccount
                        putAccount(rememberMe, newAccount)
                    } else {
                        val updatedAccount = currentAccount.copy(
                                supercellId = supercellId,
                                email = email ?: currentAccount.email,
                                phone = phone ?: currentAccount.phone,
                                scidToken = scidToken,
                                error = null,
                                rememberMe = loadRemoteProfile
                        )
                        this.currentAccount = updatedAccount
                        putAccount(loadRemoteProfile, updatedAccount)
                    }
                    saveAccounts()
                }
            }
        }

        // Runs in both storage modes, so the deferred from `bindAccount` always completes with the
        // token here.
        accountBound(token)
    }

    internal fun forgetAccount(supercellId: String, scidToken: String? = null) {
        accountStorage.forgetAccount(supercellId, scidToken)
    }

    /**
     * With internal storage, the account is stored only when the token is non-empty, at least one
     * of email or phone is non-empty, and the scid parses. The delegate is told in every case, and
     * all windows are then closed. With external storage, only the delegate is told and the
     * windows stay open.
     */
    internal fun loadAccount(email: String?, phone: String?, scidToken: String, rememberMe: Boolean) {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.run {
                val eitherEmailOrPhone = !email.isNullOrEmpty() || !phone.isNullOrEmpty()
                if (scidToken.isNotEmpty() && eitherEmailOrPhone) {
                    // Read the supercellId from the scidToken
                    val supercellId = AccountStorage.ScidTokenParser.parseScid(scidToken)
                    if (!supercellId.isNullOrEmpty()) {
                        val currentAccount = accounts[supercellId]
                        if (currentAccount == null) {
                            val isRemember = rememberMe && (accounts.size < AccountStorage.maxStoredAccounts)
                            val newAccount = IdAccount(supercellId, email, phone, null, scidToken, null, isRemember)
                            this.currentAccount = newAccount
                            putAccount(isRemember, newAccount)
                        } else {
                            val updatedAccount = currentAccount.copy(
                                    supercellId = supercellId,
                                    email = email ?: currentAccount.email,
                                    phone = phone ?: currentAccount.phone,
                                    scidToken = scidToken,
                                    error = null,
                                    rememberMe = rememberMe
                            )
                            this.currentAccount = updatedAccount
                            putAccount(rememberMe, updatedAccount)
                        }
                        saveAccounts()
                    }
                }
            }

            delegate?.loadAccount(email, phone, scidToken, rememberMe)
            closeAllWindows()
        } else {
            delegate?.loadAccount(email, phone, scidToken, rememberMe)
        }
    }

    /**
     * A current account not marked `rememberMe` is also removed from the stored list. With
     * external storage, only the delegate's `logOut` runs.
     */
    fun logout() {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.run {
                currentAccount?.let {
                    if (!it.rememberMe) accounts = accounts.minus(it.supercellId)
                }
                currentAccount = null
                saveAccounts()
                closeAllWindows()
            }
        }
        delegate?.logOut()
    }

    /**
     * This and the next three methods pass a fixed action to the package's `async` helper and
     * return nothing to the caller.
     */
    fun clearAssetsFromDisk() {
        async(ClearCacheAction)
    }

    fun clearImageAssetsFromMemoryCache() {
        async(ClearImageAssetsAction)
    }

    fun clearAssetsFromMemoryCache() {
        async(ResetStateAction)
    }

    fun reloadAssetsToMemoryCache() {
        async(ReloadSoundsAction)
    }

    /**
     * Does nothing without a live context. Otherwise it schedules three separate tasks, and they
     * report no shared result.
     */
    fun clearCaches() {
        val ctx = weakContext?.get()?: return
        async(ResetStateAction)

        async(ClearImageCacheTask(ctx))

        async(ClearLegacyProfileStorage(ctx))

    }

    /**
     * The bytes are not returned here. They go to an `AvatarImageCallback` built with the same
     * avatar string.
     */
    fun requestImageDataForAvatarString(avatar: String?) {
        ProfileUtils.loadPortraitBytes(avatar, AvatarImageCallback(avatar))
    }

    /**
     * Debug builds give "3481-A debug" and other build types give "3481-A".
     */
    val versionString: String = "3481-A" + if (BuildConfig.BUILD_TYPE == "debug") " debug" else ""

    fun present(activity: Activity, state: String?, forceView: String?) {
        present(activity, PresentationInfo.Default(forceView, state))
    }

    fun presentPublicProfile(activity: Activity, scid: String) {
        present(activity, PresentationInfo.PublicProfile(scid))
    }

    /**
     * Calls `preload` first, so the configuration and asset refresh starts before the screen
     * opens. `forcedView` is recorded before the activity starts. The caller's requested
     * orientation and the presentation info travel as the "ORIENTATION" and "INFO" extras, so
     * `PresentationInfo` must be a type `putExtra` accepts.
     */
    internal fun present(activity: Activity, presentationInfo: PresentationInfo) {
        preload()
        forcedView = presentationInfo.identifier
        activity.startActivity(
            Intent(
                activity,
                MainActivity::class.java
            ).apply {
                putExtra("ORIENTATION", activity.requestedOrientation)
                putExtra("INFO", presentationInfo)
            }
        )
    }

    /**
     * Decodes the token's payload and needs a string `payload.type` (uppercased with the US
     * locale) and an object `payload.data`. If either is missing, or the type is unknown, nothing
     * is queued.
     */
    fun handleNotification(activity: Activity, notificationToken: String) {
        weakContext?.get()?: return
        updateSharedServices()

        val manager = sharedServices.notificationQueue
        val jwt = JwtDecoder.decodePayload(notificationToken)

        // The `return`s inside these inline lambdas leave `handleNotification` itself. So a
        // missing required field ends the whole call without queuing anything.
        val note = if (jwt == null) null else jwt.optJSONObject("payload")?.let { payload ->
            (payload.opt("type") as? String)?.toUpperCase(Locale.US)?.let { type ->

                payload.optJSONObject("data")?.let { data ->
                    val issuedAt = jwt.opt("iat").let { if (it is Int) it.toLong() else it as? Long }
                    val date = issuedAt?.let { Date(it * 1000L) } ?: Date()
                    val expiresAt = jwt.opt("exp").let { if (it is Int) it.toLong() else it as? Long }
                    // A missing `exp` means expiry 24*60*60*1000 = 86,400,000 ms after now.
                    // Seconds from the token are multiplied by 1000 to get milliseconds.
                    val expirationDate = expiresAt?.let { Date(it * 1000L) } ?: Date().apply { time += 24*60*60*1000L }

                    // Required fields per type: a scid for most types; scid and game for
                    // INVITE_TO_PLAY; messageKey, link and logoImageKey for CUSTOM; and a
                    // successful `IdFriend.parse` for FRIEND_REQUEST_ACCEPTED.
                    when (type) {
                        "FRIEND_REMOVED" -> IdNotification.UserIdNotification((data.opt("scid") as? String)
                                ?: return, date, expirationDate)

                        "FRIEND_REQUEST_CREATED" -> IdNotification.VisibleNotification.FriendRequestCreated((data.opt("scid") as? String)
                                ?: return, data.opt("name") as? String, data.opt("avatarImage") as? String, date, expirationDate)

                        "FRIEND_REQUEST_CANCELLED" -> IdNotification.UserIdEvent((data.opt("scid") as? String)
                                ?: return, date, expirationDate)

                        "FRIEND_REQUEST_ACCEPTED" -> IdNotification.FriendNotification(IdFriend.parse(data)
                                ?: return, date, expirationDate)

                        "FRIEND_REQUEST_REJECTED" -> IdNotification.UserIdAlert((data.opt("scid") as? String)
                                ?: return, date, expirationDate)

                        "INVITE_TO_PLAY" -> IdNotification.VisibleNotification.InviteToPlay((data.opt("scid") as? String)
                                ?: return, data.opt("name") as? String, data.opt("avatarImage") as? String, data.opt("link") as? String, (data.opt("game") as? String)
                                ?: return, date, expirationDate)

                        "CUSTOM" -> IdNotification.VisibleNotification.Custom((data.opt("messageKey") as? String)
                                ?: return, data.opt("buttonKey") as? String, (data.opt("link") as? String)
                                ?: return, data.opt("logoImageKey") as? String ?: return, data.opt("gameIconKey") as? String, date, expirationDate)

                        else -> null
                    }
                }
            }
        }

        if (note != null) {
            // The queue receives the activity along with the note. Whether the note is shown now
            // or held is decided by the queue.
            manager.enqueue(activity, note)
        }
    }

    /**
     * False without a live context. Otherwise it reflects the queue's `isReady` flag.
     */
    val notificationsAllowed: Boolean
        get() {
            return weakContext?.get()?.let {
                sharedServices.notificationQueue.isReady
            } ?: false
        }

    /**
     * Does nothing without a context. When switching on, queued notifications are drained, and any
     * whose expiry is before now is dropped instead of shown. Switching off clears those already
     * shown.
     */
    fun setNotificationsAllowed(activity: Activity, allowed: Boolean) {
        weakContext?.get()?.let {
            val manager = sharedServices.notificationQueue
            if (!manager.isReady && allowed) {
                val now = Date()
                var next = manager.pending.poll()
                while (next != null) {
                    // `before` is strict, so a notification expiring at exactly this instant is
                    // still shown.
                    if (!next.expires.before(now)) {
                        manager.show(activity, next)
                    }
                    next = manager.pending.poll()
                }
            } else if (manager.isReady && !allowed) {
                manager.clear()
            }
            // Set only after the drain, so a note queued while draining still sees the old state.
            manager.isReady = allowed
        }
    }

    fun showMuteInvites(activity: Activity) {
        // Starts the configuration and asset refresh before the dialog opens.
        preload()
        MuteInvitesDialog(activity).show()
    }

    /**
     * Counts started window clients. Going from 0 to 1 reloads assets into memory, and coming back
     * to 0 clears them.
     */
    private var windowClientCount = 0

    internal fun onWindowClientStart() {
        if (windowClientCount == 0) {
            reloadAssetsToMemoryCache()
        }
        windowClientCount++
    }

    internal fun onWindowClientStop() {
        windowClientCount--
        if (windowClientCount == 0) {
            clearAssetsFromMemoryCache()
        }
    }

    /**
     * Pushes the delegate's configuration (or `IdConfiguration.NONE` without a delegate) and the
     * selected storage's current account into the session. Most entry points call this first so
     * the session matches the latest host state.
     */
    internal fun updateSharedServices() {
        sharedServices.applyConfiguration(delegate?.getConfig() ?: IdConfiguration.NONE, accountStorage.getCurrentAccount())
    }

    internal fun enterProfileState(activity: MainActivity) {
        // Refreshes the session before the activity rebuilds its back stack and checks the
        // account.
        updateSharedServices()
        activity.apply {
            forcedView = null
            setStack(*createBackStackEntries())
            checkAccountState(true)
        }
    }

    internal fun setNotificationBadge(enabled: Boolean, count: Int) {
        delegate?.setNotificationBadge(enabled, count)
    }

    internal fun setProfile(username: String?, imageName: String?) {
        delegate?.setProfile(username,imageName)
    }

    /**
     * Does nothing without a live context. A check less than 300,000 ms after the last one calls
     * the callback with false and returns, skipping both the configuration fetch and the manifest
     * load. For example, a call 200,000 ms after the last check is skipped, and one at 300,001 ms
     * goes ahead.
     */
    fun preload() {
        weakContext?.get()?.let {
            updateSharedServices()
            val remoteAssets = sharedServices.localizationLoader
            val callback: (Boolean) -> Unit = DownloadLocalizations
            val now = Calendar.getInstance().time
            // The asset manifest is checked at most once every five minutes
            if (remoteAssets.lastManifestCheck != null) {
                val lastCheck = remoteAssets.lastManifestCheck!!
                if (now.before(Date(lastCheck.time + 300000L))) {
                    callback(false)
                    return
                }
            }
            // The check time is recorded before either request starts, so the throttle window
            // begins even if the requests fail.
            remoteAssets.lastManifestCheck = now
            // The result goes through the `remoteConfiguration` setter on the UI side, which
            // notifies listeners and persists it.
            sharedServices.accountApi.getRemoteConfiguration().successUiWith { remoteConfiguration = it }
            val manifestUrl = remoteAssets.baseUrl + "/AssetManifest.json"
            // The manifest is loaded on the IO dispatcher. Both result handlers receive the same
            // callback.
            GlobalScope.async(Dispatchers.IO) { remoteAssets.loadManifest(manifestUrl) }
                    .successWith(ManifestLoadedHandler(callback))
                    .failWith(ManifestFailedHandler(remoteAssets, callback))
        }
    }

    /**
     * Without a live context nothing happens. A missing or empty `scidToken` reports failure to
     * the delegate. Otherwise a new `FriendsStore` becomes the friends observer, and the profile
     * info response runs through the chain in this order before the UI callbacks. The success and
     * failure callbacks both carry the token used for the request.
     */
    fun requestFriends() {
        weakContext?.get()?.let {
            updateSharedServices()
            val scidToken = sharedServices.account?.scidToken
            if (scidToken == null || scidToken.isEmpty()) {
                delegate?.friendsFailed()
            } else {
                val friends = sharedServices.friends
                val store = FriendsStore(FriendsChangedCallback(scidToken))
                friends.friendsObserver = store
                val api = sharedServices.socialApi
                api.post("/api/profile.info")
                        .then(ResponseDataRouter(api))
                        .then(ProfileInfoFactory)
                        .successWith(FriendsResetHandler(store))
                        .successWith(ProfileInfoHandler)
                        .then(ProfileFieldSelector)
                        .successUiWith(FriendsCallback(scidToken))
                        .failUiWith(FriendsFailedCallback(scidToken))
            }
        }
    }

    /**
     * Same token check as `requestFriends`. The callbacks carry the token so each result stays
     * tied to the account that asked for it.
     */
    fun requestConnectedGames() {
        weakContext?.get()?.let {
            updateSharedServices()
            val scidToken = sharedServices.account?.scidToken
            if (scidToken == null || scidToken.isEmpty()) {
                delegate?.connectedGamesFailed()
            } else {
                sharedServices.accountApi.getAccountInfo()
                        .successUiWith(ConnectedGamesCallback(scidToken))
                        .failUiWith(ConnectedGamesFailedCallback(scidToken))
            }
        }
    }

    fun closeNotifications() {
        sharedServices.notificationQueue.clear()
    }

    /**
     * Clears notifications before dismissing the window.
     */
    fun closeAllWindows() {
        closeNotifications()
        dismiss()
    }

    /**
     * `prepareForDismiss` always runs, even with no open activity. The keyboard is hidden and the
     * exit animation started only for an activity that is not already finishing.
     */
    fun dismiss() {
        prepareForDismiss()

        MainActivity.getInstance()?.get()?.let {
            if(it.isFinishing)
                return
            UiUtils.hideKeyboard(it)
            it.exitAnimation.start()
        }
    }

    /**
     * Runs only after setup. Profile and client state are saved in the background only for a
     * non-empty scid and a present value. The delegate is told of the dismissal even when there is
     * no account.
     */
    internal fun prepareForDismiss() {
        if (isInitialized) {
            sharedServices.run {
                account?.let { account ->
                    account.supercellId?.let { scid->
                        val profileHolder = profile
                        val profileContext = context
                        if (scid.isNotEmpty()) {
                            profileHolder.value?.resolveProfile()?.let { idProfile ->
                                async(SaveProfileToStorage(idProfile, profileContext, scid))
                            }
                        }
                        val clientStateHolder = clientState
                        val clientStateContext = context
                        if (scid.isNotEmpty()) {
                            clientStateHolder.value?.let { state ->
                                async(ClientStateSaver(state, clientStateContext, scid))
                            }
                        }
                    }
                }
            }
            delegate?.windowDidDismiss()
        }
    }

    /**
     * Skips the exit animation and finishes the activity directly after the same save step.
     */
    internal fun dismissWithoutAnimation(activity: Activity) {
        prepareForDismiss()
        activity.finish()
    }

    // The returned Deferred completes once the game client reports the binding result
    internal fun bindAccount(token: String, scidToken: String, email: String?, phone: String?, loadRemoteProfile: Boolean) : Deferred<String> {
        // The deferred is stored before validation so that `accountBindingFailed` can complete it.
        // With internal storage, a binding is refused and failed at once unless both tokens are
        // non-empty, email or phone is non-empty, and the scid parses. In that case the delegate
        // is not called. Without a delegate, the deferred stays pending until a callback arrives.
        val completer = CompletableDeferred<String>()
        pendingAccountBinding = completer

        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.run {
                val isValid = token.isNotEmpty() && scidToken.isNotEmpty() &&
                        ((email != null && email.isNotEmpty()) || (phone != null && phone.isNotEmpty())) &&
                        !AccountStorage.ScidTokenParser.parseScid(scidToken).isNullOrEmpty()
                if (!isValid) {
                    accountBindingFailed()
                    return completer
                }
            }
        }
        delegate?.bindAccount(token, scidToken, email, phone, loadRemoteProfile)
        return completer
    }

    /**
     * False without a delegate.
     */
    internal val isSelfHelpPortalAvailable: Boolean get() = delegate?.isSelfHelpPortalAvailable() ?: false

    internal fun openSelfHelpPortal() {
        delegate?.openSelfHelpPortal()
    }

    /**
     * Receives both flags when registered and again on every configuration update.
     */
    internal interface ConfigurationListener {
        fun onMaintenanceChanged(maintenance: Boolean)
        fun onDisableSocialFeatureChanged(disableSocialFeature: Boolean)
    }
}
