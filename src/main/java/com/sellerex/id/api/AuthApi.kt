/*
 * Client for the account login and creation endpoints, built on BaseApiClient's post and
 * handleResponse. Each call picks email or phone as the identifier and builds a form map that
 * includes the current language. It posts the map, checks the reply with handleResponse and turns
 * the result into a Deferred of true. updateServer lets the same client be pointed at another url
 * or token after construction.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.util.then
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

open class AuthApi(url: String, authToken: String?) : BaseApiClient(url, authToken) {

    /**
     * Only re-applies configure with the given url and token.
     */
    fun updateServer(
        url: String,
        authToken: String?
    ){

        configure(url, authToken)
    }

    fun login(email: String?, phone: String?): Deferred<Boolean> {
        // Email takes precedence when both are set; phone is used only when email is null.
        val data = when {
            // For example, when both email and phone are given only the email is sent, and when
            // email is null and a phone is given the phone is sent.
            email != null -> mapOf(
                "lang" to SupercellId.sharedServices.localAssetManager.currentLanguage,
                "email" to email,
                "game" to SupercellId.sharedServices.config.game,
                "env" to SupercellId.sharedServices.config.environment
            )
            phone != null -> mapOf(
                "lang" to SupercellId.sharedServices.localAssetManager.currentLanguage,
                "phone" to phone,
                "game" to SupercellId.sharedServices.config.game,
                "env" to SupercellId.sharedServices.config.environment)
            else -> return CompletableDeferred<Boolean>().apply {
                // With neither identifier, callers get an already-failed Deferred rather than an
                // exception.
                completeExceptionally(ApiError("generic"))
            }
        }
        // The value from handleResponse is discarded; any response it accepts completes as true.
        return post("/api/account/login", data).then(::handleResponse).then({ _ -> true })
    }

    fun createAccount(email: String?, phone: String?, isMarketingAccepted: Boolean): Deferred<Boolean> {
        // Same email-over-phone precedence as login; unlike login, game and env are not sent.
        val data = when {
            // accept_marketing is sent as the text "true" or "false", because every value in the
            // form map is a string.
            email != null -> mapOf(
                "lang" to SupercellId.sharedServices.localAssetManager.currentLanguage,
                "accept_marketing" to if (isMarketingAccepted) "true" else "false",
                "g-recaptcha-response" to "null",
                "email" to email
            )
            phone != null -> mapOf(
                "lang" to SupercellId.sharedServices.localAssetManager.currentLanguage,
                "accept_marketing" to if (isMarketingAccepted) "true" else "false",
                "g-recaptcha-response" to "null",
                "phone" to phone
            )
            else -> return CompletableDeferred<Boolean>().apply {
                completeExceptionally(ApiError("generic"))
            }
        }
        // As in login, the handled response body is dropped, and success is reported only as true.
        return post("/api/account/create", data).then(::handleResponse).then({ _ -> true })
    }

}
