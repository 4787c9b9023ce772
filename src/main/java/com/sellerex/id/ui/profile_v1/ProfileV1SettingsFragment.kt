/*
 * Shows the account settings page: email or phone, version, logout, help and legal links, and the
 * marketing subscription controls. Subscription state lives in two fields, subscriptions and
 * subscriptionError, which outlive the view because the instance is retained.
 * updateSubscriptionViews draws whichever field is set, and the companion extensions change those
 * fields and redraw parts of the view. Toggles go out through PromiseCallbacks after a 500 ms
 * delay: the general switch through delayedUpdater, and each scope through its own handler in
 * debouncers. Each row carries its Scope in its tag, so rows are found by scope id rather than by
 * position.
 */
package com.sellerex.id.ui.profile_v1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.helpshift.Helpshift
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.ui.settings.PrivacyPolicyActivity
import com.sellerex.id.ui.settings.TermsOfServiceActivity
import com.sellerex.id.ui.settings.WebActivity
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.PromiseCallbacks
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.Switch
import com.sellerex.id.view.ViewAnimator
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ProfileV1SettingsFragment : BaseFragment() {

    /**
     * Null until the first load succeeds. Once set, it is replaced whole by switch results or
     * updated one scope at a time by updateSubscription.
     */
    private var subscriptions: IdSubscriptions? = null
    /**
     * Set only when the load fails. updateSubscriptionViews shows it only while subscriptions is
     * null, so loaded data always wins over an error.
     */
    private var subscriptionError: NormalizedError? = null
    /**
     * Runs after the general switch request. On failure the stored subscriptions are unchanged, so
     * resyncing puts the switch back to the last known value.
     */
    private val delayedUpdater = PromiseCallbacks<IdSubscriptions>(
            { result ->
                subscriptions = result
                // A successful result replaces the whole stored object before the resync, so the
                // switch then shows what the server returned.
                syncSubscriptionState()
            },
            { _ -> syncSubscriptionState() })
    /**
     * One handler per scope id, created on first toggle and kept for the fragment's lifetime.
     * Toggles on different scopes never share a handler.
     */
    private val debouncers: MutableMap<String, PromiseCallbacks<IdSubscriptions.Scope>> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the loaded subscriptions across recreation, so the fetch below is skipped when
        // they already exist.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_v1_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The email or phone is read once per view creation, so a change while the view exists
        // shows only after the view is rebuilt.
        requireView().findViewById<TextView>(R.id.settingsEmailView).text = SupercellId.sharedServices.currentEmailOrPhone()
        // The label joins the word Version, versionString and the config's versionSuffix,
        // separated by spaces.
        requireView().findViewById<TextView>(R.id.versionLabel).text = "Version ${SupercellId.versionString} ${SupercellId.sharedServices.config.versionSuffix}"

        // Logout is not confirmed; a tap logs out directly.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.logoutButton).setOnClickListener { _ -> SupercellId.logout() }

        // A missing or blank email hides the whole subscriptions section.
        requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsView).visibility =  if (SupercellId.sharedServices.account?.email.isNullOrBlank()) View.GONE else View.VISIBLE
        // The animator's shown child is not restored from saved state; updateSubscriptionViews
        // picks it from the fields instead.
        requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).isSaveFromParentEnabled = false
        // The three info buttons open Helpshift pages with the fragment's current activity.
        requireView().findViewById<FrameLayout>(R.id.infoButtonSupercellId).setOnClickListener { _ -> Helpshift.open(activity, "gdpr") }
        requireView().findViewById<FrameLayout>(R.id.infoButtonFaq).setOnClickListener { _ -> Helpshift.openFaq(activity) }
        requireView().findViewById<FrameLayout>(R.id.infoButtonTutorial).setOnClickListener { _ -> Helpshift.openYoutube(activity) }

        // Prefers the self-help portal, then a valid game help link. With neither, the help button
        // is hidden.
        val helpAction = when {
            // The portal check runs once per view creation, so the help action stays fixed until
            // the view is rebuilt.
            SupercellId.isSelfHelpPortalAvailable -> {
                // The local anonymous function captures this fragment, so the portal action runs
                // with it when tapped.
                fun() { ProfileHelpPortalAction(this).invoke() }
            }
            else -> {
                val gameHelpLink = SupercellId.sharedServices.config.gameHelpLink
                // The link must be present and also pass UrlUtils.isValidUrl. An invalid link
                // hides the button just as a missing one does.
                if (gameHelpLink != null && UrlUtils.isValidUrl(gameHelpLink)) {
                    fun() { startActivity(WebActivity.createIntent(requireContext(), gameHelpLink)) }
                } else {
                    null
                }
            }
        }

        if (helpAction != null) {
            requireView().findViewById<FrameLayout>(R.id.infoButtonHelp).setOnClickListener {
                helpAction()
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.infoButtonHelp).visibility = View.GONE
        }

        requireView().findViewById<FrameLayout>(R.id.infoButtonTermsOfService).setOnClickListener { _ -> startActivity(TermsOfServiceActivity.createIntent(requireContext())) }
        requireView().findViewById<FrameLayout>(R.id.infoButtonPrivacyPolicy).setOnClickListener { _ -> startActivity(PrivacyPolicyActivity.createIntent(requireContext())) }

        // Drawn before any fetch, so a retained instance at once shows its stored subscriptions,
        // its error or the loading view.
        updateSubscriptionViews()
        // The first two callbacks only store the outcome; the third redraws.
        if (subscriptions == null) {
            // The old error is cleared for the new attempt. The view drawn above keeps showing it
            // until the third callback redraws.
            subscriptionError = null
            // subscribeUiWith passes the fragment into each callback, so the lambdas use that
            // parameter instead of capturing this.
            SupercellId.sharedServices.accountApi.getAccountSettings().subscribeUiWith(this,
                    { fragment, result -> fragment.setSubscriptions(result) },
                    { fragment, error -> fragment.setSubscriptionError(NormalizedError.fromException(error)) },
                    { fragment -> fragment.refreshSubscriptions() })
        }
    }

    /**
     * Picks the animator child from the fields in this order: subscriptions, then error, then
     * loading. When subscriptions are loaded, it also syncs the switch and rebuilds the rows to
     * match the scope list.
     */
    private fun updateSubscriptionViews() {
        // Async results may arrive after the view is gone; the fields still hold the state for the
        // next draw.
        if (view == null) return

        // Local copies let the compiler smart-cast the nullable fields, which it cannot do on var
        // properties.
        val subscriptions = this.subscriptions
        val subscriptionError = this.subscriptionError
        if (subscriptions != null) {
            // The listener is detached while setting isChecked. Otherwise this programmatic change
            // would call setSubscriptionsEnabled and send a request.
            requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).setOnCheckedChangeListener(null)
            requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).isChecked = subscriptions.hasEmailMarketingPermission
            requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked -> setSubscriptionsEnabled(isChecked) })

            // Collected before the loop, so rows appended inside the loop are not in this list and
            // cannot be removed below.
            val subscriptionViews = getSubscriptionViews()
            // Existing rows are reused by index, and missing ones are inflated and appended. With
            // 2 rows and 3 scopes, one row is added; with 3 rows and 2 scopes, the third is
            // removed below.
            subscriptions.marketingScopeConsents.forEachIndexed { i, subscription ->
                (subscriptionViews.getOrNull(i)
                        ?.let { bindSubscriptionView(it, subscription) }
                        ?: bindSubscriptionView(requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer).let { LayoutInflater.from(it.context).inflate(R.layout.fragment_profile_v1_list_item_subscription, requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer), false).also { v -> it.addView(v) } }, subscription))
                        .apply {
                            // Scope rows are greyed out while general email marketing permission
                            // is off.
                            findViewById<TextView>(R.id.titleTextView).isEnabled = subscriptions.hasEmailMarketingPermission
                            findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = subscriptions.hasEmailMarketingPermission
                        }
            }

            subscriptionViews.drop(subscriptions.marketingScopeConsents.size)
                    .forEach { requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer).removeView(it) }

            // The list is shown even when there are no scopes, in which case the container is left
            // empty.
            requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).currentView = requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer)
        } else if (subscriptionError != null) {
            requireView().findViewById<TextView>(R.id.profileSubscriptionsErrorTextView).also { textView ->
                TextLocalizer.setLocalizedText(textView, subscriptionError.text)
            }
            requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).currentView = requireView().findViewById<TextView>(R.id.profileSubscriptionsErrorTextView)
        } else {
            // Neither field is set, so the load is still running or has not been started.
            requireView().findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).currentView = requireView().findViewById<FrameLayout>(R.id.profileSubscriptionsLoadingContainer)
        }
    }

    /**
     * Only children whose tag is a Scope count as rows, so other children of the container are
     * never reused or removed.
     */
    private fun getSubscriptionViews(): List<View> {
        return requireView().findViewById<LinearLayout>(R.id.profileSubscriptionsContainer).run {
            (0 until childCount).map(::getChildAt).filter { it.tag is IdSubscriptions.Scope }
        }
    }

    /**
     * Sets the tag, title and checkbox from one scope and returns the same view, so callers can
     * chain on the result.
     */
    private fun bindSubscriptionView(view: View, subscription: IdSubscriptions.Scope): View {
        view.tag = subscription //Store the scope (translations+id) inside the view.
        view.findViewById<TextView>(R.id.titleTextView).text = subscription.localizedName

        // Listener is cleared before setting the state.
        view.findViewById<Checkbox>(R.id.consentCheckBox).setOnCheckedChangeListener(null)
        view.findViewById<Checkbox>(R.id.consentCheckBox).isChecked = subscription.hasConsent
        // The toggle is keyed by scope id, not row index, so reordering rows does not misroute it.
        view.findViewById<Checkbox>(R.id.consentCheckBox).setOnCheckedChangeListener { isChecked -> setSubscriptionEnabled(subscription.id, isChecked) }
        return view
    }

    /**
     * Reported to analytics under the name Settings. When it is called is decided by BaseFragment.
     */
    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Settings")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * As extensions declared inside the class, these reach its private fields. Other code imports
     * them by name, as ProfileConsentErrorHandler does with selectSubscription.
     */
    companion object {
        /**
         * Used as the third subscribeUiWith callback, after the result or error has been stored.
         */
        fun ProfileV1SettingsFragment.refreshSubscriptions() = updateSubscriptionViews()

        /**
         * Only stores the value; the view is redrawn by refreshSubscriptions.
         */
        fun ProfileV1SettingsFragment.setSubscriptions(subscriptions: IdSubscriptions?) {
            this.subscriptions = subscriptions
        }

        /**
         * Like setSubscriptions, it only stores. A non-null error is drawn only while
         * subscriptions is null.
         */
        fun ProfileV1SettingsFragment.setSubscriptionError(error: NormalizedError?) {
            this.subscriptionError = error
        }

        fun ProfileV1SettingsFragment.setSubscriptionsEnabled(isEnabled: Boolean) {
            // Without a view, no row changes and no request is sent.
            if (view == null) return
            // Rows are enabled or disabled at once, and the request is sent 500 ms later.
            // delayedUpdater then resyncs the switch from the stored result.
            getSubscriptionViews().forEach {
                it.findViewById<TextView>(R.id.titleTextView).isEnabled = isEnabled
                it.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = isEnabled
            }
            // All switch changes share delayedUpdater, so how startDelayed treats a call that is
            // still pending is decided by PromiseCallbacks.
            delayedUpdater.startDelayed(500, { SupercellId.sharedServices.accountApi.setAcceptMarketing(isEnabled) })
        }

        /**
         * Called from a row's checkbox listener with the scope id and the new checked state.
         */
        fun ProfileV1SettingsFragment.setSubscriptionEnabled(id: String, isEnabled: Boolean) {
            // On success the server's consent is stored. On failure the row is rebound from stored
            // state, which reverts the checkbox.
            debouncers.getOrPut(id, {
                // The callbacks are fixed when the handler is created. Only the request lambda is
                // new on each toggle, carrying the latest isEnabled.
                PromiseCallbacks<IdSubscriptions.Scope>({ result -> updateSubscription(result) }, { _ ->
                    selectSubscription(id)
                })
            }).startDelayed(500, { SupercellId.sharedServices.accountApi.setMarketingConsent(id, isEnabled) })
        }

        fun ProfileV1SettingsFragment.updateSubscription(subscription: IdSubscriptions.Scope) {
            // Only hasConsent is copied from the result; names come from the stored list. Before
            // any load, subscriptions stays null.
            subscriptions = subscriptions?.let { ids ->
                ids.copy(marketingScopeConsents = ids.marketingScopeConsents.map { if (it.id == subscription.id) it.copy(hasConsent = subscription.hasConsent) else it })
            }
            // The stored state is updated even without a view, so the next draw shows it.
            if (view == null) return
            // The row is found by the scope id in its tag, and nothing is rebound if none matches.
            // The row is bound to the returned scope, so its tag and title come from the result.
            getSubscriptionViews()
                    .filter { (it.tag as? IdSubscriptions.Scope)?.id == subscription.id }
                    .firstOrNull()
                    ?.let { bindSubscriptionView(it, subscription) }
        }

        /**
         * Rebinds one row from the stored scope, which undoes a checkbox change the server did not
         * accept. Does nothing without a view, before the load, or when the id is not in the
         * stored list.
         */
        fun ProfileV1SettingsFragment.selectSubscription(id: String) {
            if (view == null) return
            subscriptions?.marketingScopeConsents
                    ?.find { it.id == id }
                    ?.let { subscription ->
                        getSubscriptionViews()
                                .filter { (it.tag as? IdSubscriptions.Scope)?.id == id }
                                .firstOrNull()
                                ?.let { bindSubscriptionView(it, subscription) }
                    }
        }

        fun ProfileV1SettingsFragment.syncSubscriptionState() {
            if (view == null) return
            // Before subscriptions load, this does nothing. Rows are not rebound; only their
            // enabled state follows the switch.
            subscriptions?.let { ids ->
                requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).setOnCheckedChangeListener(null)
                // The listener was cleared on the line above, so setting the state here does not
                // send a new request.
                requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).isChecked = ids.hasEmailMarketingPermission
                requireView().findViewById<Switch>(R.id.generalSubscribeSwitch).setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked -> setSubscriptionsEnabled(isChecked) })
                getSubscriptionViews()
                        .forEach {
                            it.findViewById<TextView>(R.id.titleTextView).isEnabled = ids.hasEmailMarketingPermission
                            it.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = ids.hasEmailMarketingPermission
                        }
            }
        }
    }
}
