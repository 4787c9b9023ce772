/*
 * Hosts the onboarding pager, described by a parcelable back stack entry. The entry holds the
 * profile, the entries to show after onboarding, and flags for skipping the intro and showing the
 * invite-friends step. On activity creation the pager jumps ahead depending on whether a nickname
 * exists. Moving on from the last page replaces the activity stack. Pages come lazily from
 * OnboardingPagesProvider.
 */
package com.sellerex.id.ui.onboarding

import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FocusClearingFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.KParcelable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class OnboardingFlowFragment : FlowFragment() {

    companion object {

        /**
         * Returns null when there is no entry. An entry of another type makes the cast throw.
         */
        @JvmStatic
        fun getShowInviteFriendsFlag(fragment: OnboardingFlowFragment): Boolean? {
            return (fragment.backStackEntry() as BackStackEntry?)?.showInviteFriends
        }
    }

    data class BackStackEntry(
        val profile: IdProfile,
        val backStackEntries: List<BackStack.Entry>,
        val skipIntro: Boolean,
        val showInviteFriends: Boolean
    ) : FlowFragment.BackStackEntry(), KParcelable {

        override val fragmentClass: Class<out BaseFragment> = OnboardingFlowFragment::class.java

        fun isLoaded(): Boolean = false

        fun isAvailable(resources: Resources): Boolean {
            return true
        }

        /**
         * The nickname and avatar top-area labels always appear. The add-friends label is null
         * unless showInviteFriends is set.
         */
        override fun createFragment(mainActivity: MainActivity): BaseFragment {
            return FlowFragment.ProgressFragment.createFlow(
                "onboarding_top_area_nickname",
                "onboarding_top_area_avatar",
                if (showInviteFriends) "onboarding_top_area_add_friends" else null,
                false
            )
        }

        /**
         * Reads the fields in the order writeToParcel writes them: profile, entry list, then the
         * two flags as bytes, where any nonzero byte means true. A missing profile throws through
         * the not-null assertion.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable<IdProfile>(IdProfile::class.java.classLoader)!!,
            mutableListOf<BackStack.Entry>().also { @Suppress("UNCHECKED_CAST") parcel.readList(it as MutableList<Any?>, BackStack.Entry::class.java.classLoader) },
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(profile, flags)
            parcel.writeList(backStackEntries)
            parcel.writeByte(if (skipIntro) 1 else 0)
            parcel.writeByte(if (showInviteFriends) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            /**
             * Parcelable unpacking looks up CREATOR as a static field, so it must stay a JvmField
             * on the companion.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

    internal fun getProfile(): IdProfile? {
        val entry: BackStackEntry? = backStackEntry() as BackStackEntry?
        return entry?.profile
    }

    /**
     * Evaluated once during instance initialization, not on each access. A non-empty stored name
     * yields an already completed value. Otherwise, nickname validation is requested from the
     * shared services.
     */
    val profileDeferred: Deferred<String> = run {
        val profile = getProfile()
        val name = profile?.name
        when {
            name == null || name.isEmpty() -> SupercellId.sharedServices.validateGameAccountNickname()
            else -> CompletableDeferred(name)
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val profile = getProfile()

        // With a stored name the pager goes to page 2. Otherwise skipIntro sends it to page 1.
        // Without either, the current page is left unchanged.
        if (!profile?.name.isNullOrEmpty()) {
            val flowPager = requireView().findViewById<FlowPager>(R.id.flowPager)
            flowPager.currentItem = 2
        } else if ((backStackEntry() as BackStackEntry?)?.skipIntro == true) {
            val flowPager = requireView().findViewById<FlowPager>(R.id.flowPager)
            flowPager.currentItem = 1
        }
    }

    override fun showNextPage() {
        val flowPager = requireView().findViewById<FlowPager>(R.id.flowPager)
        // Going on from the last page replaces the whole activity stack with the stored entries,
        // or a profile screen when there is no entry. Without a MainActivity nothing happens.
        if (flowPager.currentItem == getPageFactories().size - 1) {
            val mainActivity = toMainActivity()
            if (mainActivity != null) {
                mainActivity.setStack(*((backStackEntry() as BackStackEntry?)?.backStackEntries ?: listOf(ProfileFragment.BackStackEntry())).toTypedArray())
            }
        } else {
            super.showNextPage()
        }
    }

    /**
     * The page factories are built once on first request and then reused. OnboardingPagesProvider
     * receives this fragment.
     */
    private val lazyPages: Lazy<Array<() -> FocusClearingFragment>> = lazy(OnboardingPagesProvider(this))

    override fun getPageFactories(): Array<() -> FocusClearingFragment> {
        return lazyPages.value
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
