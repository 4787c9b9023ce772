package com.sellerex.id.ui.profile

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.ProfileSource
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.view.WidthAdjustingMultilineTextView

/**
 * Refreshes the profile header from a profile source. A null source keeps the progress bar visible
 * and puts the default profile name in the name label.
 */
internal class ProfileUpdater(private val fragment: ProfileFragment) : (ProfileSource?) -> Unit {

    override fun invoke(source: ProfileSource?) {
        val profile = source?.resolveProfile()

        // Update visibility
        val content = fragment.view?.findViewById<View>(R.id.profile_content)
        val progressBar = fragment.view?.findViewById<FrameLayout>(R.id.profile_progress_bar)

        // Content is shown only for a resolved profile that is complete. Every other case,
        // including a null profile, shows the progress bar instead.
        if (profile != null && profile.isProfileComplete()) {
            content?.visibility = View.VISIBLE
            progressBar?.visibility = View.GONE
        } else {
            content?.visibility = View.GONE
            progressBar?.visibility = View.VISIBLE
        }

        // Update online indicator
        val indicator = fragment.view?.findViewById<ImageView>(R.id.online_status_indicator)
        // A null profile does not count as forced offline, so the indicator stays enabled while
        // the status text is hidden.
        indicator?.isEnabled = !(profile?.forcedOfflineStatus ?: false)
        val onlineStatus = fragment.view?.findViewById<TextView>(R.id.online_status_text)
        onlineStatus?.visibility = if (profile == null || profile.forcedOfflineStatus) View.GONE else View.VISIBLE

        // Update profile image
        val imageView = fragment.view?.findViewById<ImageView>(R.id.profile_image)
        imageView?.let {
            ProfileUtils.loadPortrait(profile?.avatarImage ?: "", it, fragment.resources)
        }

        // Update account name
        val nameTextView = fragment.view?.findViewById<WidthAdjustingMultilineTextView>(R.id.profile_name)
        nameTextView?.text = profile?.name ?: SupercellId.sharedServices.config.gameAccountNickname

        // Runs last, after the profile image has been set for this source.
        StatusIndicatorUpdater(fragment)()
    }

}
