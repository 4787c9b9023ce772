/*
 * Builds the general settings page: inflates the layout, fills static labels, and wires each
 * button and switch to a small listener class that holds this fragment. Profile changes reach the
 * account block through accountListener, which is registered in onResume and removed in onPause,
 * so updates arrive only while the page is resumed. The online-status and friend-request switches
 * go through per-fragment PromiseCallbacks debouncers started with a 500 ms delay, and their error
 * handlers receive this fragment.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.util.ProfileSource
import com.sellerex.id.util.PromiseCallbacks
import com.sellerex.id.view.Switch
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class GeneralSettingsFragment : BaseFragment() {
    /**
     * Held in a field so onResume and onPause pass the same instance to addListener and
     * removeListener.
     */
    private val accountListener: (ProfileSource?) -> Unit = AccountInfoUpdater(this)

    /**
     * Each switch has its own debouncer instance, so their pending calls are tracked separately;
     * success callbacks are no-ops and failures go to handlers that hold this fragment.
     */
    private val onlineStatusDebouncer = PromiseCallbacks<IdSetProfileResponse>(NoOpProfileAction, OnlineStatusErrorHandler(this))
    private val friendRequestsDebouncer = PromiseCallbacks<IdSetProfileResponse>(NoOpProfileCallback, ReceiveRequestsErrorHandler(this))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_general_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The version label joins the version string and the configured suffix with single spaces.
        view.findViewById<TextView>(R.id.versionLabel).text = "Version ${SupercellId.versionString} ${SupercellId.sharedServices.config.versionSuffix}"
        view.findViewById<TextView>(R.id.contact_detail_label).text = SupercellId.sharedServices.currentEmailOrPhone()
        view.findViewById<WidthAdjustingMultilineButton>(R.id.logoutButton).setOnClickListener(LogoutClickListener(this))

        view.findViewById<Button>(R.id.change_name_button).setOnClickListener(ChangeNameClickListener(this))

        view.findViewById<FrameLayout>(R.id.infoButtonSupercellId).setOnClickListener(WhatIsTutorialClickListener(this))
        view.findViewById<FrameLayout>(R.id.infoButtonFaq).setOnClickListener(FaqClickListener(this))
        view.findViewById<FrameLayout>(R.id.infoButtonTutorial).setOnClickListener(TutorialVideoClickListener(this))
        view.findViewById<Switch>(R.id.onlineStatusSwitch).setOnClickListener(OnlineStatusClickListener(this))
        view.findViewById<Switch>(R.id.receiveFriendRequestsSwitch).setOnClickListener(FriendRequestsClickListener(this))

        // The self-help portal wins when available; otherwise the game help link is used only if
        // it is present and passes UrlValidator; with neither, the help button and its spacer are
        // hidden.
        val helpAction = if (SupercellId.isSelfHelpPortalAvailable) {
            SelfHelpPortalAction(this)
        } else {
            val gameHelp = SupercellId.sharedServices.config.gameHelpLink
            if (gameHelp != null && UrlValidator.isValidUrl(gameHelp)) {
                GameHelpAction(this)
            } else {
                null
            }
        }
        if (helpAction != null) view.findViewById<FrameLayout>(R.id.infoButtonHelp).setOnClickListener(HelpClickListener(helpAction))
        else HideHelpAction(this).invoke()
        view.findViewById<FrameLayout>(R.id.infoButtonTermsOfService).setOnClickListener(TermsClickListener(this))
        view.findViewById<FrameLayout>(R.id.infoButtonPrivacyPolicy).setOnClickListener(PrivacyClickListener(this))
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Settings")
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.profile.addListener(accountListener)

        // The switches are set from the cached profile on each resume, inverting the stored flags:
        // forcedOfflineStatus true shows appear-online off, and blockIncomingFriendRequests false
        // shows receive-requests on. With no cached profile the switches keep their current state.
        SupercellId.sharedServices.profile.value?.resolveProfile()?.let {
            val appearOnlineValue = !it.forcedOfflineStatus
            val friendRequestsValue = !it.blockIncomingFriendRequests
            requireView().findViewById<Switch>(R.id.onlineStatusSwitch).isChecked = appearOnlineValue
            requireView().findViewById<Switch>(R.id.receiveFriendRequestsSwitch).isChecked = friendRequestsValue
        }
    }

    override fun onPause() {
        // Pairs with the addListener in onResume, so the account block stops receiving profile
        // updates while the page is paused.
        SupercellId.sharedServices.profile.removeListener(accountListener)
        super.onPause()
    }

    companion object {
        /**
         * Ignored when the fragment has no view; otherwise starts this fragment's online-status
         * debouncer with a 500 ms delay and an updater carrying the switch value.
         */
        fun setOnlineStatusDebounced(fragment: GeneralSettingsFragment, appearOnline: Boolean) {
            if (fragment.view != null) {
                fragment.onlineStatusDebouncer.startDelayed(500, OnlineStatusUpdater(appearOnline))
            }
        }

        /**
         * Same as the online-status variant, using the friend-request debouncer and
         * ReceiveRequestsUpdater with the same 500 ms delay.
         */
        fun setFriendRequestsDebounced(fragment: GeneralSettingsFragment, isEnabled: Boolean) {
            if (fragment.view != null) {
                fragment.friendRequestsDebouncer.startDelayed(500, ReceiveRequestsUpdater(isEnabled))
            }
        }
    }
}
