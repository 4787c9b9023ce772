/*
 * Account endpoints built on BaseApiClient. Each method posts to a path, with optional form
 * fields, and returns a Deferred. Its result goes through then steps: first the response data is
 * extracted, then the model is built. updateServer reconfigures the client, so calls made after it
 * use the new url and token.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdInfo
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.util.JsonConfigReader
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred

open class AccountApi(url: String, token: String?): BaseApiClient(url, token) {

    fun updateServer(url: String, token: String?) {
        configure(url, token)
    }

    fun getAccountInfo(): Deferred<IdInfo> =
        post("/api/account/info.get").then(ApiResponseDataRef(this)).then(IdInfoFactory)

    fun getAccountSettings(): Deferred<IdSubscriptions> =
        post("/api/account/settings.get").then(AccountSettingsResponseDataRef(this)).then(SubscriptionsParserRef(IdSubscriptions.Companion))

    /**
     * The flag is sent as the string "true" or "false", not as a JSON boolean.
     */
    fun setAcceptMarketing(acceptMarketing: Boolean): Deferred<IdSubscriptions> =
        post("/api/account/settings.set", mapOf("accept_marketing" to if (acceptMarketing) "true" else "false")).then(AcceptMarketingResponseDataRef(this)).then(
            AcceptMarketingSubscriptionsParserRef(IdSubscriptions.Companion)
        )

    /**
     * The scope id and the consent, again as a "true" or "false" string, are posted together. The
     * result is parsed into a single Scope, not the whole subscription set.
     */
    fun setMarketingConsent(scopeId: String, consent: Boolean): Deferred<IdSubscriptions.Scope> =
        post("/api/account/settings.setConsent", mapOf(
            "marketing_scope" to scopeId,
            "marketing_scope_consent" to if (consent) "true" else "false")).then(MarketingConsentResponseDataRef(this)).then(
            ScopeParserRef(IdSubscriptions.Scope.Companion)
        )

    /**
     * The remote configuration, with its Android, portraits, region and game sections merged.
     */
    internal fun getRemoteConfiguration(): Deferred<JsonConfigReader> =
        post("/api/config.get").then(ApiResponseDataRef(this)).then(RemoteConfigKey.Companion::parse)
}
