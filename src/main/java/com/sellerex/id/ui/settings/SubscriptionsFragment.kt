/*
 * Shows and edits the account's marketing subscriptions: a master switch for email marketing and
 * one checkbox row per marketing scope. Settings are loaded once into subscriptions or error, and
 * renderState uses the ViewAnimator to show the list, the error text or the loading container.
 * Flipping the switch changes which rows are enabled and sends setAcceptMarketing through
 * subscriptionsLoader. Ticking a row sends setMarketingConsent through a loader kept per scope id.
 * Successful replies update the stored model and rebind views, while failures reset views from the
 * stored model and show the error.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.cache.setLocalizedText
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.PromiseCallbacks
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.Switch
import com.sellerex.id.view.ViewAnimator
import kotlinx.android.synthetic.main.fragment_settings_subscriptions_page.view.*

class SubscriptionsFragment : BaseFragment() {

    // Last loaded settings; it stays null until a load succeeds, and null is what makes
    // onViewCreated fetch.
    private var subscriptions: IdSubscriptions? = null
    // Set only when the initial fetch fails; renderState shows it only while subscriptions is
    // null.
    private var error: NormalizedError? = null

    // Shared by every switch change: success goes to onSubscriptionsLoaded, failure to
    // onSubscriptionsLoadFailed.
    private val subscriptionsLoader = PromiseCallbacks(::onSubscriptionsLoaded, ::onSubscriptionsLoadFailed)
    // One PromiseCallbacks per scope id, created on that scope's first checkbox click and reused
    // for later clicks.
    private val scopeLoaders = mutableMapOf<String, PromiseCallbacks<IdSubscriptions.Scope>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_subscriptions_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps the animator out of its parent's state saving, so the visible child after
        // recreation is decided only by renderState.
        view.findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator).setSaveFromParentEnabled(false)

        view.findViewById<Switch>(R.id.generalSubscribeSwitch).setOnClickListener {
            // Value of switch button after it was clicked (= opposite to the current value)
            val value = view.findViewById<Switch>(R.id.generalSubscribeSwitch).isChecked
            SupercellId.sharedServices.analytics.trackEvent("Subscriptions", "click", "Accept marketing", if (value) 1 else 0)
            setScopesEnabled(value)
        }

        renderState()

        // A view recreated after a successful load reuses the kept model instead of fetching
        // again.
        if (subscriptions == null) {
            error = null
            SupercellId.sharedServices.accountApi.getAccountSettings().subscribeUiWith(this,
                    { fragment, result -> fragment.subscriptions = result },
                    { fragment, e -> fragment.error = NormalizedError.fromException(e) },
                    { fragment -> fragment.renderState() })
        }
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Subscriptions")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun renderState() {
        // Without a view nothing is drawn; the stored state is rendered at the next onViewCreated.
        if (view == null) {
            return
        }

        val subscriptions = subscriptions
        val error = error

        // Loaded data takes priority over an error, and with neither the loading container is
        // shown.
        if (subscriptions != null) {
            view!!.findViewById<Switch>(R.id.generalSubscribeSwitch).isChecked = subscriptions.hasEmailMarketingPermission

            // Snapshot taken before the loop, so rows inflated inside it are not counted when
            // trimming below.
            val scopeViews = scopeViews

            for ((index, scope) in subscriptions.marketingScopeConsents.withIndex()) {
                // Rows are reused by position; e.g. 2 rows and 3 scopes rebinds rows 0 and 1 and
                // inflates a third.
                val view = if (index <= scopeViews.lastIndex) {
                    scopeViews[index]
                } else {
                    createScopeView()
                }

                bindScopeView(view, scope)

                view.findViewById<TextView>(R.id.titleTextView).isEnabled = subscriptions.hasEmailMarketingPermission
                view.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = subscriptions.hasEmailMarketingPermission
            }

            // E.g. 4 rows and 2 scopes removes the last 2; this.view is used because the loop
            // variable shadows the fragment's view.
            for (view in scopeViews.drop(subscriptions.marketingScopeConsents.size)) {
                this.view!!.profileSubscriptionsContainer.removeView(view)
            }

            view!!.findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator)
                    .currentView = view!!.findViewById<LinearLayout>(R.id.profileSubscriptionsContainer)
        } else if (error != null) {
            // error
            view!!.profileSubscriptionsErrorTextView.setLocalizedText(error.text)
            view!!.findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator)
                    .currentView = view!!.findViewById<TextView>(R.id.profileSubscriptionsErrorTextView)
        } else {
            // loading
            view!!.findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator)
                    .currentView = view!!.findViewById<FrameLayout>(R.id.profileSubscriptionsLoadingContainer)
        }
    }

    // Only children tagged with a Scope count as scope rows. Other children of the
    // container are never reused or removed.
    private val scopeViews: List<View>
        get() {
            val container = view!!.profileSubscriptionsContainer
            return (0 until container.childCount).mapNotNull { index ->
                container.getChildAt(index).takeIf { it.tag is IdSubscriptions.Scope }
            }
        }

    private fun createScopeView(): View {
        // Inflated against the container for layout params, then appended after its existing
        // children.
        return LayoutInflater.from(context).inflate(R.layout.fragment_settings_list_item_subscription, view!!.profileSubscriptionsContainer, false).also {
            view!!.profileSubscriptionsContainer.addView(it)
        }
    }

    // Returns the same view. The click listener captures this scope, so every rebind replaces it
    // along with the tag.
    private fun bindScopeView(view: View, scope: IdSubscriptions.Scope) = view.also {
        // The tag is what lets scopeViews, replaceScope and restoreScope find this row.
        view.tag = scope

        view.findViewById<TextView>(R.id.titleTextView).text = scope.localizedName
        view.findViewById<Checkbox>(R.id.consentCheckBox).isChecked = scope.hasConsent

        view.findViewById<Checkbox>(R.id.consentCheckBox).setOnClickListener {
            // Value of checkbox after it was clicked (= opposite to the current value)
            val value = view.findViewById<Checkbox>(R.id.consentCheckBox).isChecked
            // The checkbox already shows the new value, and a failed request rebinds it from the
            // stored model.
            updateScopeConsent(scope.id, value)
            SupercellId.sharedServices.analytics.trackEvent("Subscriptions", "click", "Marketing scope consent: ${scope.id}", if (value) 1 else 0)
        }
    }

    private fun updateScopeConsent(id: String, hasConsent: Boolean) {
        // Because the loader is created once per id, its failure handler always restores that same
        // id.
        scopeLoaders.getOrPut(id) {
            PromiseCallbacks(::replaceScope, {
                restoreScope(id)
                toMainActivity()?.showError(it)
            })
        }.startDelayed(500L) {
            // Sent with a 500 ms delay; the reply is one Scope, which replaceScope merges.
            SupercellId.sharedServices.accountApi.setMarketingConsent(id, hasConsent)
        }
    }

    private fun setScopesEnabled(enabled: Boolean) {
        if (view == null) {
            return
        }

        // Rows change immediately, before the server answers; a failure resets them through
        // syncEnabledState.
        for (view in scopeViews) {
            view.findViewById<TextView>(R.id.titleTextView).isEnabled = enabled
            view.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = enabled
        }

        subscriptionsLoader.startDelayed(500L) {
            SupercellId.sharedServices.accountApi.setAcceptMarketing(enabled)
        }
    }

    private fun replaceScope(scope: IdSubscriptions.Scope) {
        // Merges only hasConsent into the stored scope with the same id and keeps its other
        // fields; with no model loaded this stays null.
        this.subscriptions = subscriptions?.let { current ->
            current.copy(marketingScopeConsents = current.marketingScopeConsents.map {
                if (it.id == scope.id) {
                    it.copy(hasConsent = scope.hasConsent)
                } else {
                    it
                }
            })
        }

        // The model is updated even without a view, so the next render shows the server's value.
        if (view == null) {
            return
        }

        val container = view!!.profileSubscriptionsContainer
        // Finds the first row tagged with this id; if no such row exists, nothing is rebound.
        val view = (0 until container.childCount)
                .mapNotNull { index ->
                    container.getChildAt(index).takeIf { (it.tag as? IdSubscriptions.Scope)?.id == scope.id }
                }
                .firstOrNull()

        if (view != null) {
            bindScopeView(view, scope)
        }
    }

    // Rebinds the scope's view to the stored consent state
    private fun restoreScope(id: String) {
        if (view == null) {
            return
        }

        // With no loaded model or no matching scope, the row keeps whatever the user ticked.
        val subscriptions = subscriptions ?: return
        val scope = subscriptions.marketingScopeConsents.firstOrNull { it.id == id } ?: return

        val container = view!!.profileSubscriptionsContainer
        val view = (0 until container.childCount)
                .mapNotNull { index ->
                    container.getChildAt(index).takeIf { (it.tag as? IdSubscriptions.Scope)?.id == id }
                }
                .firstOrNull()

        if (view != null) {
            bindScopeView(view, scope)
        }
    }

    // Undoes an optimistic setScopesEnabled by resetting the switch and the rows' enabled states
    // from the stored model; it does nothing before the first load.
    private fun syncEnabledState() {
        if (view == null) return
        val subscriptions = subscriptions ?: return

        view!!.findViewById<Switch>(R.id.generalSubscribeSwitch).isChecked = subscriptions.hasEmailMarketingPermission
        for (scopeView in scopeViews) {
            scopeView.findViewById<TextView>(R.id.titleTextView).isEnabled = subscriptions.hasEmailMarketingPermission
            scopeView.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = subscriptions.hasEmailMarketingPermission
        }
    }

    private fun onSubscriptionsLoaded(subscriptions: IdSubscriptions) {
        // The switch reply replaces the whole local model rather than merging into it.
        this.subscriptions = subscriptions
        renderState()
    }

    private fun onSubscriptionsLoadFailed(e: Exception) {
        // Return switches to its previous state
        syncEnabledState()
        toMainActivity()?.showError(e)
    }

    companion object
}
