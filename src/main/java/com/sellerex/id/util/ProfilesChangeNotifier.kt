/*
 * Tells each registered relationship listener about every profile in the list, calling
 * onProfileChanged once per listener and profile pair.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdPublicProfile

internal class ProfilesChangeNotifier(
        private val service: RelationshipService,
        private val profiles: List<IdPublicProfile>
) : () -> Unit {

    override fun invoke() {
        // Keys are copied under the lock, so the callbacks run without holding it.
        val listeners = synchronized(service.relationshipListeners) { service.relationshipListeners.keys.toList() }
        listeners.forEach { listener ->
            profiles.forEach { profile ->
                listener.onProfileChanged(profile)
            }
        }
    }
}
