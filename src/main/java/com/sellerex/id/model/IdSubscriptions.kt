/*
 * Marketing consent settings parsed from snake_case JSON keys. The outer flag is read directly,
 * and every element of the consents array is turned into a Scope. Any missing key or wrong type
 * throws a JSONException, so one bad scope makes the whole parse fail.
 */
package com.sellerex.id.model

import org.json.JSONObject

data class IdSubscriptions(
        val hasEmailMarketingPermission: Boolean,
        val marketingScopeConsents: List<Scope>
) {

    data class Scope(val id: String, val localizedName: String, val hasConsent: Boolean) {

        companion object {

            internal fun fromJson(json: JSONObject) = Scope(
                json.getString("scope_id"),
                json.getString("scope_localized_name"),
                json.getBoolean("scope_consent")
            )
        }
    }

    companion object {

        internal fun fromJson(json: JSONObject): IdSubscriptions {
            // Mapping over indices keeps the array order, and an empty array yields an empty list.
            val emailConsents = json.getJSONArray("marketing_scope_consents")
            return IdSubscriptions(
                json.getBoolean("email_marketing_permission"),
                (0 until emailConsents.length()).map { i ->
                    emailConsents.getJSONObject(i)
                }.map {
                    Scope.fromJson(it)
                }
            )
        }
    }
}
