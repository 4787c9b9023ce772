/*
 * Header showing the signed-in player's nickname from the shared profile service. The listener is
 * registered on attach and removed on detach. It is also called once with the current profile
 * value after the view exists, because updates that arrive without a view are skipped.
 */
package com.sellerex.id.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.ProfileSource
import kotlinx.android.synthetic.main.fragment_head_logged_in.*

open class LoggedInHeadFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_head_logged_in, container, false)
    }

    // The profile's resolved name is used when both the source and the resolved profile are
    // non-null; otherwise the configured game account nickname is used. When my_nickname is null,
    // the update is ignored.
    private val profileListener: (ProfileSource?) -> Unit = { profileSource ->
        my_nickname?.run {
            val nickname = profileSource?.resolveProfile()?.run { name }
                    ?: SupercellId.sharedServices.config.gameAccountNickname

            text = nickname
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileListener(SupercellId.sharedServices.profile.value)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.profile.addListener(profileListener)
    }

    override fun onDetach() {
        // Removed before super.onDetach, so no update reaches a fragment that is no longer
        // attached.
        SupercellId.sharedServices.profile.removeListener(profileListener)
        super.onDetach()
    }
}
