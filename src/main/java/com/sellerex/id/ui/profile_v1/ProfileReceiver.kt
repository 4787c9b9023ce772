package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdSubscriptions

private object ProfileReceiver : Function2<SettingsFragment, IdSubscriptions, Unit> {

    /**
     * Stateless object: the fragment arrives with each call, so one instance serves all fragments.
     */
    override fun invoke(fragment: SettingsFragment, response: IdSubscriptions) {
        fragment.setSubscriptions(response)
    }
}
