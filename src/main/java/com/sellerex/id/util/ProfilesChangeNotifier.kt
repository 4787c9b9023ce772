package com.sellerex.id.util

import com.sellerex.id.model.IdPublicProfile

internal class ProfilesChangeNotifier(
        private val service: RelationshipService,
        private val profiles: List<IdPublicProfile>
) : () -> Unit {

    override fun invoke() {
        // Copies the keys under the lock so listeners can register or unregister during dispatch.
        val listeners = synchronized(service.listeners2) { service.listeners2.keys.toList() }
        listeners.forEach { listener ->
            profiles.forEach { profile ->
                listener.onProfileChanged(profile)
            }
        }
    }
}
