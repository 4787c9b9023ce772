/*
 * Sends onRelationshipChanged with the same status for each scid to every registered listener, one
 * listener at a time.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdRelationshipStatus

internal class StatusChangeNotifier(
        private val service: RelationshipService,
        private val profiles: List<String>,
        private val status: IdRelationshipStatus
) : () -> Unit {

    override fun invoke() {
        // Listeners are copied under the map's lock and then called outside it.
        val listeners = synchronized(service.relationshipListeners) { service.relationshipListeners.keys.toList() }
        listeners.forEach { listener ->
            profiles.forEach { profile ->
                listener.onRelationshipChanged(profile, status)
            }
        }
    }
}
