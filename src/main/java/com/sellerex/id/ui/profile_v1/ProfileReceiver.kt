package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.profile_v1.SettingsFragment2.Companion.setSubscriptions

private object ProfileReceiver : Function2<SettingsFragment2, IdSubscriptions, Unit> {

    /**
     * Stateless object: the fragment arrives with each call, so one instance serves all fragments.
     */
    override fun invoke(fragment: SettingsFragment2, response: IdSubscriptions) {
        fragment.setSubscriptions(response)
    }
}
