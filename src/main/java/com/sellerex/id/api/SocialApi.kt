/*
 * Wraps the social endpoints of the account service as Deferred results, built on BaseApiClient.
 * Every request goes through the overridden post, which fails at once with
 * ApiError("social_feature_disabled") while the shared config has social features off, so
 * super.post is never reached then. Most methods post form parameters to a fixed path, with scid
 * lists sent as a JSON array string, and chain two then steps that turn the JSON response into the
 * result type. The in-game friends and account profile calls can also answer locally without any
 * request.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.util.Either
import com.sellerex.id.util.mapOfNonNullValues
import com.sellerex.id.util.then
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

internal open class SocialApi(url: String, authToken: String?)
        : BaseApiClient(url, authToken) {

    /**
     * Points later requests at a new server URL and token through the inherited configure.
     */
    fun updateServer(url: String, token: String?) {
        this.configure(url, token)
    }

    /**
     * Being final, subclasses cannot bypass the feature check. The error is put into the returned
     * deferred rather than thrown, so callers see it only when they await the result.
     */
    final override fun post(url: String, params: Map<String, String>?, authToken: String?): Deferred<JSONObject> {
        if (!SupercellId.sharedServices.config.socialFeatureEnabled) {
            val deferred = CompletableDeferred<JSONObject>()
            deferred.completeExceptionally(ApiError("social_feature_disabled"))
            return deferred
        }

        return super.post(url, params, authToken)
    }

    fun getProfile(): Deferred<IdProfile> {
        return post("/api/profile.get")
                .then(ResponseDataHandler(this))
                .then(IdProfileFactory)
    }

    /**
     * The name goes to the server for validation, and ValidateNameResponseHandlerRef handles the
     * reply before ConstantStringFunction(name) produces the String.
     */
    fun validateName(name: String): Deferred<String> {
        return post(
                "/api/profile.validate",
                mapOf("name" to name))
                .then(ValidateNameResponseHandlerRef(this))
                .then(ConstantStringFunction(name))
    }

    /**
     * Shared by the reject, remove and cancel calls below, which differ only in the endpoint path.
     */
    fun sendScidRequest(scid: String, url: String): Deferred<Boolean> {
        return post(url, mapOf("scid" to scid))
                .then(ScidRequestResponseHandlerRef(this))
                .then(AlwaysTrueCheck)
    }

    fun rejectFriendRequest(scid: String): Deferred<Boolean> {
        return sendScidRequest(scid, "/api/friends.rejectRequest")
    }

    fun removeFriend(scid: String): Deferred<Boolean> {
        return sendScidRequest(scid, "/api/friends.removeFriend")
    }

    fun cancelFriendRequest(scid: String): Deferred<Boolean> {
        return sendScidRequest(scid, "/api/friends.cancelRequest")
    }

    /**
     * An explicit authToken authorizes the requests in place of the account's token.
     */
    fun createFriendRequests(scids: List<String>, field: String?, authToken: String? = null): Deferred<Map<String, Either<Boolean, Exception>>> {
        // mapOfNonNullValues leaves out "source" when field is null. The scids go as one JSON array
        // string, e.g. listOf("a", "b") gives ["a","b"].
        return post("/api/friends.createRequest", mapOfNonNullValues("scids" to JSONArray(scids).toString(), "source" to field), authToken)
                .then(CreateFriendRequestsResponseDataRef(this))
                .then(BooleanMapParser(this))
    }

    /**
     * The returned map holds Either values built by PublicProfileMapParser from the response data.
     */
    fun acceptFriendRequests(scids: List<String>)
            : Deferred<Map<String, Either<IdPublicProfile, Exception>>> {
        return post(
                "/api/friends.acceptRequest",
                mapOf("scids" to JSONArray(scids).toString()))
                .then(AcceptFriendRequestsResponseDataRef(this))
                .then(PublicProfileMapParser(this))
    }

    /**
     * Takes any Collection, such as a Set, because JSONArray can be built from a Collection.
     */
    fun inviteToPlay(scids: Collection<String>): Deferred<Boolean> {
        return post("/api/ingame.invitetoplay", mapOf("scids" to JSONArray(scids).toString()))
                .then(ResponseHandlerRef(this))
                .then(AlwaysTrueValidator)
    }

    fun getIngameFriendsProfiles(): Deferred<List<IdIngameFriendInfo>> {
        val friends = SupercellId.ingameFriends
        // With no in-game friends, the call resolves at once to an empty list and sends no
        // request.
        if (friends.isEmpty()) {
            return CompletableDeferred(emptyList<IdIngameFriendInfo>())
        }
        // FriendProfilesMapper gets the same friends list the scids were taken from.
        return post(
                "/api/profiles.list", mapOf(
                "scids" to JSONArray(friends.map { it.supercellId }).toString()))
                .then(IngameFriendsProfilesResponseDataRef(this))
                .then(FriendProfilesMapper(friends))
    }

    fun getAccountProfiles(): Deferred<List<IdAccountProfile>> {
        // toList makes a new list, so the scids sent and the list given to ProfilesParser come
        // from one snapshot.
        val accounts = SupercellId.accounts.toList()

        // The first non-empty scidToken authorizes the request for all accounts; for example,
        // tokens "", "t1", "t2" pick "t1".
        val authToken = accounts.map {it.scidToken}.find { it.isNotEmpty() }
        // If no account has a token, each account gets a profile with the other three fields null,
        // and no request is made.
        return if (authToken == null) {
            CompletableDeferred(accounts.map { IdAccountProfile(it, null, null, null) })
        } else {
            post("/api/profiles.list",
                mapOf(
                "scids" to JSONArray(accounts.map { it.supercellId }).toString(),
                "format" to "SYSTEM_PROGRESS"),
                    authToken)
                    .then(AccountProfilesResponseDataRef(this))
                    .then(ProfilesParser(accounts))
        }
    }
}
