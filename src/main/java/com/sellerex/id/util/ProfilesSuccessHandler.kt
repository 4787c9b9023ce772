/*
 * Success callback for the same batch accept that ProfilesErrorHandler covers. It updates the
 * relationship cache and the invite badge, then tells listeners about the profile change on the
 * main thread.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdPublicProfile

/**
 * Settles the accepted requests: accepted profiles become friends, and the scids that failed or
 * got no answer go back to the received invites.
 */
internal class ProfilesSuccessHandler(
        private val service: RelationshipService,
        private val scids: List<String>
) : (Map<String, Either<IdPublicProfile, Exception>>) -> Unit {

    override fun invoke(result: Map<String, Either<IdPublicProfile, Exception>>) {
        val profiles = scids.mapNotNull { result[it]?.left }
        // Only the requested scids are checked, and answers for other keys are ignored. A scid
        // whose entry is Right or missing counts as failed.
        val failed = scids.filter { result[it]?.left == null }
        service.dispatchAction(RelationshipService.CacheUpdateBase.AcceptRequests(profiles, failed))
        // Each accepted invite lowers the received-invites count by one.
        SupercellId.sharedServices.notificationBadge.addReceivedInvites(-profiles.size)
        runOnMainThread(ProfilesChangeNotifier(service, profiles))
    }
}
