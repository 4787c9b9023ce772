/*
 * Keeps the SDK state tied to one configuration and one account: API clients, analytics,
 * localization, account storage, profile, relationship, client-state and badge stores, and a
 * notification queue. The init block calls resetState and then applyConfiguration. Each
 * applyConfiguration call reconfigures the API clients, analytics and language, while stores,
 * listeners and legacy preferences are reset only when the account's supercellId differs from the
 * previous one. validateGameAccountNickname reuses its last result while the trimmed nickname
 * stays the same.
 */
package com.sellerex.id.util

import android.content.Context
import android.os.Build
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.Analytics
import com.sellerex.id.api.AccountApi
import com.sellerex.id.api.AuthApi
import com.sellerex.id.api.SocialApi
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.ui.cache.LocalAssetManager
import com.sellerex.id.ui.cache.LocalizationLoader
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.Locale

internal class Session(
        val context: Context,
        var config: IdConfiguration,
        account: IdAccount?
) {
    /**
     * Starts null and is set only at the end of applyConfiguration, so the supercellId check there
     * compares against the previous account.
     */
    var account: IdAccount? = null
        private set

    var analytics = Analytics(context, config.gaTrackingId, config.isProdEnvironment)
        private set

    val localAssetManager = LocalAssetManager(context)
    var localizationLoader = LocalizationLoader(assetsUrl = config.assetsUrl)
        private set

    lateinit var persistentAccountStorage: AccountStorage
        private set

    /**
     * Built with the constructor's token, then reconfigured by applyConfiguration during init,
     * since init runs after these initializers.
     */
    val accountApi = AccountApi(config.apiUrl, account?.scidToken)
    val socialApi = SocialApi(config.socialApiUrl, account?.scidToken)
    val authApi = AuthApi(config.apiUrl, config.gameAccountToken)
    val soundPlayer = SoundPlayer()

    lateinit var profile: ProfileManager
    lateinit var friends: RelationshipService
        private set
    lateinit var clientState: ClientStateRepository

    lateinit var notificationBadge: NotificationBadgeStore
        private set
    private lateinit var notificationBadgeListener: (NotificationBadgeData?) -> Unit
    private lateinit var profileListener: (ProfileSource?) -> Unit

    val notificationQueue = NotificationQueue(context)

    lateinit var ingameFriendIds: SoftCachedValue<Deferred<List<String>>>
        private set

    /**
     * The last trimmed nickname and its validation Deferred, failed ones included.
     */
    private var cachedNickname: Pair<String, Deferred<String>>? = null

    init {
        // resetState must run first so the lateinit stores exist, because applyConfiguration
        // resets them only when the supercellId changes.
        resetState()
        applyConfiguration(config, account)
    }

    private fun resetState() {
        profile = ProfileManager()
        friends = RelationshipService().apply {
            // The cache lifetime is read from remote configuration on every reset.
            cacheDurationMillis =
                    SupercellId.remoteConfiguration.getLong(RemoteConfigKey.FRIENDS_CACHE_LIFETIME)
        }
        clientState = ClientStateRepository()

        notificationBadge = NotificationBadgeStore()

        ingameFriendIds = SoftCachedValue {
            // Keeps only the scid of each in-game friend profile.
            SupercellId.sharedServices.socialApi.getIngameFriendsProfiles() then { friends ->
                friends.map { it.scid }
            }
        }
    }

    private fun clearLegacyPreferences() {
        // From API 24 the whole preferences file is deleted; older versions can only clear its
        // entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences("SupercellIdSystems")
        } else {
            context.getSharedPreferences("SupercellIdSystems", Context.MODE_PRIVATE)?.edit()
                    ?.apply {
                        clear()
                        apply()
                    }
        }
    }

    fun applyConfiguration(config: IdConfiguration, account: IdAccount?) {
        // Each configuration keeps one loader, with its manifest check time and download count.
        if (config != this.config) localizationLoader = LocalizationLoader(assetsUrl = config.assetsUrl)
        this.config = config

        // Storage is rebuilt, and its accounts loaded, only with internal storage on and when none
        // exists yet or the environment changed.
        if (SupercellId.useInternalAccountStorage && (
                        !::persistentAccountStorage.isInitialized ||
                                config.environment != persistentAccountStorage.environment)) {
            persistentAccountStorage =
                    AccountStorage(context, config.environment).apply { loadAccounts() }
        }

        val supercellId = account?.supercellId
        // E.g. switching from account A to B, or from A to none, resets everything; the same id,
        // or none to none, only refreshes tokens below.
        if (this.account?.supercellId != supercellId) {
            resetState()
            clearLegacyPreferences()

            // Missing badge data is reported as no onboarding and zero invites.
            notificationBadgeListener = {
                SupercellId.setNotificationBadge(
                    it?.needsOnboarding ?: false,
                    it?.receivedInvites ?: 0
                )
            }
            notificationBadge.addListener(notificationBadgeListener)

            // The queue is cleared and registered on the new friends service from resetState.
            notificationQueue.clear()
            friends.addListener(notificationQueue)

            profileListener = {
                SupercellId.setProfile(
                    it?.resolveProfile()?.name,
                    it?.resolveProfile()?.avatarImage
                )
            }
            profile.addListener(profileListener)

            // Stored profile and client state are loaded only for an account with a supercellId.
            if (supercellId != null) {
                profile.loadFromStorage(context, supercellId)
                clientState.loadState(context, supercellId)
            }
        }

        this.account = account
        // Analytics is recreated on every call so that dimension 1 follows the current config;
        // each instance also gets the version as dimension 2.
        analytics = Analytics(context, config.gaTrackingId, config.isProdEnvironment).apply {
            setDimension(
                1,
                if (config.socialFeatureEnabled) "true" else "false"
            )
            setDimension(2, SupercellId.versionString)
        }

        // Each client gets the current token, or null when there is no account.
        accountApi.configure(config.apiUrl, account?.scidToken)
        socialApi.configure(config.socialApiUrl, account?.scidToken)
        authApi.configure(config.apiUrl, config.gameAccountToken)

        // Lowercasing with an English locale keeps the code the same under locales such as
        // Turkish.
        val language = config.language.toLowerCase(Locale.ENGLISH)
        localAssetManager.setLanguage(language)
    }

    fun currentEmailOrPhone() = account?.emailOrPhoneNumber()

    /**
     * A repeat of the same trimmed name returns the same Deferred, so a failed check is not
     * retried.
     */
    fun validateGameAccountNickname(): Deferred<String> {
        val name = config.gameAccountNickname.trim()
        cachedNickname?.let {
            if (it.first == name) {
                return it.second
            }
        }
        // A local validation error becomes an already failed Deferred, and only names that pass
        // are sent to the server.
        val result: Deferred<String> = ProfileUtils.validateProfileName(name)?.let { validationError ->
            CompletableDeferred<String>().apply {
                completeExceptionally(validationError)
            }
        } ?: SupercellId.sharedServices.socialApi.validateName(name)
        cachedNickname = name to result
        return result
    }
}
