/*
 * After friend requests, zeroes lastRefreshMillis, then marks as RequestSent, stamped with the
 * current time, only those scids whose result has a non-null left; the others are left untouched.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdRelationshipStatus
import java.util.Date

internal class FriendRequestCollector(private val service: RelationshipService) : (Map<String, Either<Boolean, Throwable>>) -> Unit {
    override fun invoke(result: Map<String, Either<Boolean, Throwable>>) {
        service.lastRefreshMillis = 0
        service.updateRelationships(result.entries.mapNotNull { it.key.takeIf { _ -> it.value.left != null } }, IdRelationshipStatus.Acquaintance.RequestSent(Date()))
    }
}
