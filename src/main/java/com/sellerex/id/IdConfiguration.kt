/*
 * Carries configuration values: three service URLs, tracking and game account values, language,
 * region, environment and feature flags. The raw URLs are passed through Links.http once at
 * construction and only the results are stored, so equality, hashing and copying all work on those
 * results. Lazy properties derive values from the stored fields on first use, while
 * socialFeatureEnabled and the localized game name are looked up through SupercellId on every read
 * or call.
 */
package com.sellerex.id

import android.text.TextUtils
import android.view.View
import com.sellerex.id.util.RemoteConfigKey
import java.text.Collator
import java.util.Locale
import scared.Links

class IdConfiguration(rawApiUrl: String,
                      rawSocialApiUrl: String,
                      rawAssetsUrl: String,
                      val gaTrackingId: String,
                      val gameAccountToken: String,
                      val gameAccountNickname: String,
                      val language: String,
                      val game: String,
                      val environment: String,
                      val playerRegion: String?,
                      val gameHelpLink: String?,
                      val sfxEnabled: Boolean,
                      val _socialFeatureEnabled: Boolean,
                      val versionSuffix: String) {

    val apiUrl: String = Links.http(rawApiUrl)
    val socialApiUrl: String = Links.http(rawSocialApiUrl)
    val assetsUrl: String = Links.http(rawAssetsUrl)
    /**
     * For example, game = "xy" gives the key "game_name_xy", used by both lookups below.
     */
    val gameLocalizedNameKey: String = "game_name_$game"

    /**
     * Looked up on every read with no caching; a key with no localized string yields "" instead of
     * null.
     */
    val instantGameLocalizedName: String
        get() = SupercellId.sharedServices.localAssetManager.getLocalizedString(gameLocalizedNameKey) ?: ""

    /**
     * Hands the key and callback to the local asset manager's observer instead of returning a
     * value, so when the callback runs is decided there.
     */
    fun gameLocalizedName(callback: (String) -> Unit) {
        SupercellId.sharedServices.localAssetManager.observeLocalizedString(gameLocalizedNameKey, callback)
    }

    /**
     * Read afresh each time, so a remote change applies on the next access; the local flag true
     * with DISABLE_SOCIAL_FEATURE false gives true, and a remote true gives false whatever the
     * local flag.
     */
    val socialFeatureEnabled: Boolean
        get() {
            val kill = SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.DISABLE_SOCIAL_FEATURE)
            return this._socialFeatureEnabled && !kill
        }


    /**
     * Each lazy value is computed once on first access and then kept; Collator.getInstance() uses
     * the device's default locale, not locale below.
     */
    val collator: Collator by lazy { Collator.getInstance() }
    /**
     * Only the empty string counts as no token; a token of spaces counts as present, unlike
     * IdAccount, which checks isBlank.
     */
    val hasGameAccountToken: Boolean by lazy { gameAccountToken != "" }
    val locale: Locale by lazy { Locale(language) }
    /**
     * Exact, case-sensitive match: "prod" is true, "PROD" is false.
     */
    val isProdEnvironment: Boolean by lazy { environment == "prod" }
    /**
     * Derived from locale, so it follows language rather than the device setting.
     */
    val isRTL: Boolean by lazy { TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL }

    // Value-class members are written by hand, since the stored URLs differ from the constructor arguments.
    operator fun component1() = apiUrl
    operator fun component2() = socialApiUrl
    operator fun component3() = assetsUrl
    operator fun component4() = gaTrackingId
    operator fun component5() = gameAccountToken
    operator fun component6() = gameAccountNickname
    operator fun component7() = language
    operator fun component8() = game
    operator fun component9() = environment
    operator fun component10() = playerRegion
    operator fun component11() = gameHelpLink
    operator fun component12() = sfxEnabled
    operator fun component13() = _socialFeatureEnabled
    operator fun component14() = versionSuffix

    /**
     * Defaults are the stored values, and the URL arguments are handed to the constructor as raw
     * URLs, so they run through Links.http again in the new instance.
     */
    fun copy(apiUrl: String = this.apiUrl,
             socialApiUrl: String = this.socialApiUrl,
             assetsUrl: String = this.assetsUrl,
             gaTrackingId: String = this.gaTrackingId,
             gameAccountToken: String = this.gameAccountToken,
             gameAccountNickname: String = this.gameAccountNickname,
             language: String = this.language,
             game: String = this.game,
             environment: String = this.environment,
             playerRegion: String? = this.playerRegion,
             gameHelpLink: String? = this.gameHelpLink,
             sfxEnabled: Boolean = this.sfxEnabled,
             _socialFeatureEnabled: Boolean = this._socialFeatureEnabled,
             versionSuffix: String = this.versionSuffix): IdConfiguration =
            IdConfiguration(apiUrl, socialApiUrl, assetsUrl, gaTrackingId, gameAccountToken, gameAccountNickname,
                    language, game, environment, playerRegion, gameHelpLink, sfxEnabled, _socialFeatureEnabled,
                    versionSuffix)

    /**
     * Compares the same fourteen stored values that hashCode combines, so equal configurations
     * hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is IdConfiguration &&
                apiUrl == other.apiUrl &&
                socialApiUrl == other.socialApiUrl &&
                assetsUrl == other.assetsUrl &&
                gaTrackingId == other.gaTrackingId &&
                gameAccountToken == other.gameAccountToken &&
                gameAccountNickname == other.gameAccountNickname &&
                language == other.language &&
                game == other.game &&
                environment == other.environment &&
                playerRegion == other.playerRegion &&
                gameHelpLink == other.gameHelpLink &&
                sfxEnabled == other.sfxEnabled &&
                _socialFeatureEnabled == other._socialFeatureEnabled &&
                versionSuffix == other.versionSuffix
    }

    /**
     * Folds in each value with the multiply-by-31 step; null strings add 0, booleans add 1 or 0,
     * and Int overflow wraps.
     */
    override fun hashCode(): Int {
        var result = apiUrl.hashCode()
        result = result * 31 + socialApiUrl.hashCode()
        result = result * 31 + assetsUrl.hashCode()
        result = result * 31 + gaTrackingId.hashCode()
        result = result * 31 + gameAccountToken.hashCode()
        result = result * 31 + gameAccountNickname.hashCode()
        result = result * 31 + language.hashCode()
        result = result * 31 + game.hashCode()
        result = result * 31 + environment.hashCode()
        result = result * 31 + (playerRegion?.hashCode() ?: 0)
        result = result * 31 + (gameHelpLink?.hashCode() ?: 0)
        result = result * 31 + (if (sfxEnabled) 1 else 0)
        result = result * 31 + (if (_socialFeatureEnabled) 1 else 0)
        result = result * 31 + versionSuffix.hashCode()
        return result
    }

    override fun toString(): String {
        return "IdConfiguration(apiUrl=" + apiUrl + ", socialApiUrl=" + socialApiUrl + ", assetsUrl=" + assetsUrl +
                ", gaTrackingId=" + gaTrackingId + ", gameAccountToken=" + gameAccountToken +
                ", gameAccountNickname=" + gameAccountNickname + ", language=" + language + ", game=" + game +
                ", environment=" + environment + ", playerRegion=" + playerRegion + ", gameHelpLink=" + gameHelpLink +
                ", sfxEnabled=" + sfxEnabled + ", _socialFeatureEnabled=" + _socialFeatureEnabled +
                ", versionSuffix=" + versionSuffix + ")"
    }

    companion object {
        @JvmStatic
        val NONE = IdConfiguration(
                rawApiUrl = "",
                rawSocialApiUrl = "",
                rawAssetsUrl = "",
                gaTrackingId = "",
                gameAccountToken = "",
                gameAccountNickname = "",
                language = "EN",
                game = "",
                environment = "",
                playerRegion = null,
                gameHelpLink = "",
                sfxEnabled = false,
                _socialFeatureEnabled = false,
                versionSuffix = ""
        )
    }
}
