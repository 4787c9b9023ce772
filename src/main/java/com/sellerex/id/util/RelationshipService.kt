/*
 * Keeps an observable cached copy of the user's social lists (friends, sent invites, received
 * invites and strangers), or an error in their place, and changes it only by passing small update
 * objects to dispatchAction. Network calls go through the shared social API. Accept and reject
 * change the cache before the request is sent, and handlers attached to the returned deferreds
 * adjust it afterwards. Other methods apply changes that arrive from elsewhere straight to the
 * cache. getFriends serves the cache inside a time window and otherwise fetches through a soft
 * cache. Each relationship change is then reported to the registered listeners on the main thread.
 */
package com.sellerex.id.util

import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.Date
import java.util.WeakHashMap

/**
 * The stored value is Left with the lists, Right with an error, or null when nothing is loaded;
 * value and dispatchAction come from the base class.
 */
internal class RelationshipService : ObservableValue<Either<IdFriends, NormalizedError>>() {

    /**
     * Each update maps the current value to the next one. The list-editing ones act only on a Left
     * and return a null or Right value unchanged.
     */
    sealed class CacheUpdateBase : CacheUpdate<Either<IdFriends, NormalizedError>> {
        data class LocalAcceptRequests(private val scids: List<String>) : CacheUpdateBase() {
            override fun apply(value: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                // Example: receivedInvites [a, b] and scids [a] give friends plus a and
                // receivedInvites [b]. An scid with no received invite is ignored, and an empty
                // list returns the value untouched.
                return value?.left?.let { current ->
                    val requestsToAccept = scids.toHashSet()
                    if (requestsToAccept.any()) {
                        val friends = current.friends + current.receivedInvites.filter { requestsToAccept.contains(it.scid) }
                        val receivedInvites = current.receivedInvites.filter { !requestsToAccept.contains(it.scid) }
                        Either.Left(current.copy(friends = friends, receivedInvites = receivedInvites))
                    } else {
                        value
                    }
                } ?: value
            }
        }

        /**
         * Reconciles the cache with the server's answer after LocalAcceptRequests has already
         * moved every requested invite into friends.
         */
        data class AcceptRequests(private val profiles: List<IdPublicProfile>, private val failedRequests: List<String>) : CacheUpdateBase() {
            override fun apply(value: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return if (profiles.isNotEmpty() || failedRequests.isNotEmpty()) {
                    value?.left?.let { current->
                        val requestsToAccept = profiles.map { it.scid }.toHashSet()

                        // Accepted profiles become friends; failed ones go back to the received invites
                        val friends = current.friends.filterNot{ requestsToAccept.contains(it.scid) || failedRequests.contains(it.scid) } +
                                profiles.map { IdFriendInfo(it) }

                        // Failed entries are taken from current.friends because the local accept
                        // put them there. Example: after a local accept of a and b, the server
                        // accepts a and fails b, so a's old entry is replaced by a fresh
                        // IdFriendInfo and b returns to receivedInvites.
                        val receivedInvites = current.receivedInvites.filterNot{ requestsToAccept.contains(it.scid) } +
                                current.friends.filter { failedRequests.contains(it.scid) }

                        Either.Left(current.copy(friends = friends, receivedInvites = receivedInvites))
                    } ?: value
                } else {
                    value
                }
            }
        }

        /**
         * Moves matching received invites into strangers before the server confirms the rejection;
         * an empty list changes nothing.
         */
        data class LocalRejectRequests(private val scids: List<String>) : CacheUpdateBase() {
            override fun apply(value: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return value?.left?.let { current ->
                    val requestsToReject = scids.toHashSet()
                    if (requestsToReject.any()) {
                        val strangers = current.strangers + current.receivedInvites.filter { requestsToReject.contains(it.scid) }
                        val receivedInvites = current.receivedInvites.filter { !requestsToReject.contains(it.scid) }
                        Either.Left(current.copy(strangers = strangers, receivedInvites = receivedInvites))
                    } else {
                        value
                    }
                } ?: value
            }
        }

        /**
         * Undoes LocalRejectRequests by moving matching strangers back to the end of
         * receivedInvites.
         */
        data class RollBackRejectRequests(private val scids: List<String>) : CacheUpdateBase() {
            override fun apply(value: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return value?.left?.let { current ->
                    val requestsToReject = scids.toHashSet()
                    if (requestsToReject.any()) {
                        val strangers = current.strangers.filterNot{ requestsToReject.contains(it.scid) }
                        val receivedInvites = current.receivedInvites + current.strangers.filter { requestsToReject.contains(it.scid) }
                        Either.Left(current.copy(strangers = strangers, receivedInvites = receivedInvites))
                    } else {
                        value
                    }
                } ?: value
            }
        }

        /**
         * Drops any earlier invite with the same scid before appending, so repeated requests leave
         * one entry, dated now and with zero mutual friends.
         */
        data class RequestCreated(private val scid: String, private val name: String?, private val avatarImage: String?) : CacheUpdateBase() {
            override fun apply(value: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return value?.left?.let { current->
                    val receivedInvites = current.receivedInvites.filter { it.scid != scid } + IdFriendInfo(
                            scid = scid,
                            name = name,
                            avatarImage = avatarImage,
                            presence = null,
                            relationship = IdRelationshipStatus.Acquaintance.RequestReceived(Date()),
                            mutualFriends = 0,
                            blockIncomingFriendRequests = false
                    )
                    Either.Left(current.copy(receivedInvites = receivedInvites))
                } ?: value
            }
        }

        /**
         * Acts only when the scid is among sentInvites. Otherwise the value is returned as is and
         * nobody is added to friends.
         */
        data class RequestAccepted(private val scid: String) : CacheUpdateBase() {
            override fun apply(value: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return value?.left?.let { current ->
                    current.sentInvites.find { it.scid == scid }?.let { friend ->
                        val friends = current.friends + friend.copy(relationship = IdRelationshipStatus.Acquaintance.Friends(Date()))
                        val sentInvites = current.sentInvites.filter { it.scid != scid }
                        Either.Left(current.copy(friends = friends, sentInvites = sentInvites))
                    } ?: value
                } ?: value
            }
        }

        /**
         * Filters the scid out of all four lists and builds a fresh IdFriends from them, so every
         * other field comes from the constructor.
         */
        data class Remove(private val scid: String) : CacheUpdateBase() {
            override fun apply(value: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return value?.left?.let { current->
                    val friends = current.friends.filter { it.scid != scid }
                    val sentInvites = current.sentInvites.filter { it.scid != scid }
                    val receivedInvites = current.receivedInvites.filter { it.scid != scid }
                    val strangers = current.strangers.filter { it.scid != scid }
                    Either.Left(IdFriends(friends, sentInvites, receivedInvites, strangers))
                } ?: value
            }
        }

        /**
         * Clearing a stored error leaves null, which makes the next getFriends call fetch again
         * because no cached Left exists.
         */
        object ClearError : CacheUpdateBase() {
            override fun apply(value: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return if (value is Either.Right) null else value
            }
        }

        /**
         * Replaces whatever is stored, error or null included.
         */
        data class ResetTo(private val friends: IdFriends) : CacheUpdateBase() {
            override fun apply(value: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return Either.Left(friends)
            }
        }

        /**
         * Replaces any cached lists with the error, so getFriends fetches until a Left is stored
         * again.
         */
        data class SetError (private val exception: NormalizedError) : CacheUpdateBase() {
            override fun apply(value: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return Either.Right(exception)
            }
        }
    }

    interface RelationshipListener {
        fun onRelationshipChanged(scid: String, status: IdRelationshipStatus)
        fun onProfileChanged(profile: IdPublicProfile)
    }

    /**
     * Length in milliseconds of the window during which getFriends serves the cached lists.
     */
    var cacheDurationMillis: Long = 10_000
    internal val getFriendsCache = SoftCache(FetchFriendsAction(this))
    internal var lastRefreshMillis = 0L
    internal val relationshipListeners = WeakHashMap<RelationshipListener, Int>()

    var friendsObserver: FriendsStore? = null

    /**
     * Example: with lastRefreshMillis 50_000, the check at 55_000 compares 45_000 > 50_000, so the
     * cache is fresh. At 61_000 it compares 51_000 > 50_000, so the cache has expired. While
     * lastRefreshMillis stays 0, any current clock time counts as expired.
     */
    private val isCacheExpired: Boolean
        get() = (System.currentTimeMillis() - cacheDurationMillis) > lastRefreshMillis

    // Serves the cached friends while they are fresh, otherwise fetches them again
    fun getFriends(): Deferred<IdFriends> {
        val cachedData = value?.left
        return if (isCacheExpired || cachedData == null) {
            // Both an expired window and an empty or error value lead here, so a cached error is
            // never returned.
            getFriendsCache.getOrFetch("")
        } else {
            // Wraps the cached lists in an already completed deferred, so callers await either
            // branch the same way.
            CompletableDeferred(cachedData)
        }
    }

    fun sendFriendRequest(scid: String, accessToken: String?): Deferred<Boolean> {
        // Single-scid form: the per-scid result map is reduced through ApiResultChecker for this
        // scid.
        return createFriendRequests(listOf(scid), accessToken).then(
                ApiResultChecker(scid)
        )
    }

    /**
     * Batch form returns the raw map of per-scid outcomes and sends no access token.
     */
    fun sendFriendRequests(scids: List<String>): Deferred<Map<String, Either<Boolean, Exception>>> {
        return createFriendRequests(scids, null)
    }

    private fun createFriendRequests(scids: List<String>,
                                     accessToken: String?
    ): Deferred<Map<String, Either<Boolean, Exception>>> {
        // FriendRequestCollector runs only on success, so a failed call leaves the cache
        // untouched.
        return SupercellId.sharedServices.socialApi.createFriendRequests(scids, null, accessToken).also {
                it.successWith(FriendRequestCollector(this))
            }
    }

    fun acceptFriendRequest(scid: String): Deferred<IdPublicProfile> {
        return acceptFriendRequests(listOf(scid)).then(ProfileMapper(scid))
    }

    fun acceptFriendRequests(scids: List<String>): Deferred<Map<String, Either<IdPublicProfile, Exception>>> {
        // The cache changes before the request is sent. ProfilesSuccessHandler and
        // ProfilesErrorHandler then run on the outcome.
        dispatchAction(CacheUpdateBase.LocalAcceptRequests(scids))
        return SupercellId.sharedServices.socialApi.acceptFriendRequests(scids).also {
            it.successWith(ProfilesSuccessHandler(this, scids))
            it.failWith(ProfilesErrorHandler(this, scids))
        }
    }

    fun rejectRequest(scid: String): Deferred<Boolean> {
        // Optimistic move to strangers. RejectRollbackHandler runs if the call fails, and
        // StrangersUpdater runs if it succeeds.
        dispatchAction(CacheUpdateBase.LocalRejectRequests(listOf(scid)))

        return SupercellId.sharedServices.socialApi.rejectFriendRequest(scid).also {
            it.successWith(StrangersUpdater(this, scid))
            it.failWith(RejectRollbackHandler(this, scid))
        }
    }

    fun createRequest(scid: String, name: String?, avatarImage: String?) {
        dispatchAction(CacheUpdateBase.RequestCreated(scid, name, avatarImage))
        // Adds one to the received-invite badge; cancelRequest takes one back off.
        SupercellId.sharedServices.notificationBadge.addReceivedInvites(1)

        updateRelationships(listOf(scid), IdRelationshipStatus.Acquaintance.RequestReceived(Date()))
    }

    fun addFriend(idFriend: IdFriend) {
        // Moves the entry only if it is a sent invite. The friends store is told about the friend
        // either way.
        dispatchAction(CacheUpdateBase.RequestAccepted(idFriend.supercellId))
        friendsObserver?.addFriends(listOf(idFriend))

        updateRelationships(listOf(idFriend.supercellId), IdRelationshipStatus.Acquaintance.Friends(Date()))
    }

    fun removeFriend(scid: String) {
        // Drops the scid from every list without any network call.
        dispatchAction(CacheUpdateBase.Remove(scid))

        updateRelationships(listOf(scid), IdRelationshipStatus.Strangers)
    }

    fun cancelRequest(scid: String) {
        dispatchAction(CacheUpdateBase.Remove(scid))
        // Only one badge count is subtracted here, even when the scid had no received invite in
        // the cache.
        SupercellId.sharedServices.notificationBadge.addReceivedInvites(-1)

        updateRelationships(listOf(scid), IdRelationshipStatus.Strangers)

    }

    /**
     * Asks the server to end the friendship; the cache drops the friend once it has.
     */
    fun deleteFriend(scid: String): Deferred<Boolean> =
        SupercellId.sharedServices.socialApi.removeFriend(scid).successWith(FriendRemovalHandler(this, scid))

    /**
     * Asks the server to withdraw a sent request; the cache drops it once it has.
     */
    fun withdrawRequest(scid: String): Deferred<Boolean> =
        SupercellId.sharedServices.socialApi.cancelFriendRequest(scid).successWith(StrangersOnSuccessHandler(this, scid))

    fun removeStranger(scid: String) {
        // Drops the scid from the cache and from the friends store, when one is set.
        dispatchAction(CacheUpdateBase.Remove(scid))
        friendsObserver?.removeFriend(scid)

        updateRelationships(listOf(scid), IdRelationshipStatus.Strangers)
    }

    fun addListener(listener: RelationshipListener) {
        // Guarded because WeakHashMap is not thread-safe. Its weak keys let a listener that
        // nothing else holds drop out of the map.
        synchronized(relationshipListeners) {
            relationshipListeners.put(listener, 0)
        }
    }

    internal fun updateRelationships(scids: List<String>, status: IdRelationshipStatus) {
        // Listeners are notified on the main thread via StatusChangeNotifier, whatever thread
        // calls this.
        runOnMainThread(StatusChangeNotifier(this, scids, status))
    }
}
