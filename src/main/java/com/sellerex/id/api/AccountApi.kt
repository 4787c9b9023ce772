package com.sellerex.id.api

import com.sellerex.id.model.IdInfo
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred

/**
 * Each call posts, then unwraps the response data, then parses it into a model.
 */
open class AccountApi(url: String, token: String?): BaseApiClient(url, token) {

    /**
     * Later requests go to the new url with the new token.
     */
    fun updateServer(url: String, token: String?) {
        setServer(url, token)
    }

    fun getAccountInfo(): Deferred<IdInfo> =
        post("/api/account/info.get").then(ApiResponseDataRef(this)).then(IdInfoFactory.instance)

    fun getAccountSettings(): Deferred<IdSubscriptions> =
        post("/api/account/settings.get").then(SettingsResponseDataRef(this)).then(SubscriptionsParserRef(IdSubscriptions.Companion))

    fun setAcceptMarketing(acceptMarketing: Boolean): Deferred<IdSubscriptions> =
        post("/api/account/settings.set", mapOf("accept_marketing" to if (acceptMarketing) "true" else "false")).then(SettingsSetResponseDataRef(this)).then(
            SubscriptionsSetParserRef(IdSubscriptions.Companion)
        )

    fun setMarketingConsent(scopeId: String, consent: Boolean): Deferred<IdSubscriptions.MarketingScope> =
        post("/api/account/settings.setConsent", mapOf(
            "marketing_scope" to scopeId,
            "marketing_scope_consent" to if (consent) "true" else "false")).then(ConsentResponseDataRef(this)).then(
            ScopeParserRef(IdSubscriptions.MarketingScope.Companion)
        )
}
