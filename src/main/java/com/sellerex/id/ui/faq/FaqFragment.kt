/*
 * Builds the FAQ screen from localized strings. onViewCreated scans the string keys for numbered
 * headings under the prefix argument and pairs each heading with a description key. It sorts the
 * pairs by number and inflates one expandable row per item. Each row gets an ItemClickListener to
 * toggle it and an ExpandStateListener to animate it. When a link string exists, the row's
 * description also gets a LinkClickAction. The two nested back stack entries choose the head,
 * navigation and body fragments around this body, its size and offsets, and the prefix it
 * receives. Each entry carries only a showProfile flag through a Parcel.
 */
package com.sellerex.id.ui.faq

import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.ParcelCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.AnimatedFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.Dimens
import com.sellerex.id.ui.HeadLoggedInLandscapeFragment
import com.sellerex.id.ui.HeadNotLoggedInFragment
import com.sellerex.id.ui.LandscapeFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.PhoneToolbar
import com.sellerex.id.ui.TabletHeaderFragment
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.util.CallbackClickableSpan
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.TabViewUtils
import com.sellerex.id.util.addArgument
import kotlinx.android.synthetic.main.fragment_faq.*
import kotlinx.android.synthetic.main.fragment_faq_item.view.*
import kotlin.math.roundToInt

/**
 * Fragment that displays the FAQ topics. The items are read from the localized strings whose keys
 * start with the prefix given in the [FAQ_ITEM_PREFIX] argument: "faq_topics" for [BackStackEntryV1]
 * and "faq_topics_v2" for [BackStackEntry].
 */
class FaqFragment : BaseFragment() {
    /**
     * Twenty times DensityHolder.dpPx; with a factor of 2 this is 40 px. The same value is
     * returned as scrollThreshold.
     */
    private val contentOffset = 20 * DensityHolder.dpPx

    override val content: View
        get() = toolbar_wrapper

    /**
     * The base class receives the toolbar background and shadow as the views whose alpha it
     * drives.
     */
    override val alphaViews: List<View>
        get() = listOf(toolbar_background, toolbar_shadow)

    override val scrollThreshold
        get() = contentOffset

    override val scrollView: NestedScrollView
        get() = faqScrollView

    override val backButton: View?
        get() = toolbar_back_button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets the toolbar title from the "faq_topics_heading" string key.
        TabViewUtils.setupSubPageTitle(toolbar_tabs, "faq_topics_heading")

        val faqPrefix = arguments?.getString(FAQ_ITEM_PREFIX) ?: ""
        val strings = SupercellId.sharedServices.localAssetManager.localizer
        // The localized cache's keys are used whenever that cache has any entries. The English
        // cache's keys are used only when the localized cache is empty; the two are never merged.
        val stringsList = (if (strings.cache.isNotEmpty()) strings.cache else strings.englishCache).keys
        // Builds (position, heading key, description key) for each heading key. For example, with
        // prefix "faq_topics_v2", the key "faq_topics_v2_item_heading_3" gives position 3 and
        // description key "faq_topics_v2_item_description_3". A heading with no matching
        // description key is dropped. The list is then sorted numerically, so 2 comes before 10.
        val faqItems = stringsList.mapNotNull { key ->
            if (key.startsWith("${faqPrefix}_item_heading_")) {
                // toInt throws NumberFormatException when the text after the heading prefix is not
                // a plain integer.
                val pos = key.substringAfter("${faqPrefix}_item_heading_").toInt()
                val descriptionKey = "${faqPrefix}_item_description_${pos}"
                val descriptionPhoneKey = "${faqPrefix}_item_description_${pos}_phone"
                if (stringsList.contains(descriptionKey)) {
                    // The phone variant of the description is only used when SMS is enabled
                    val description = if (stringsList.contains(descriptionPhoneKey) && SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.SMS_ENABLED)) descriptionPhoneKey else descriptionKey
                    // Only keys are stored here; TextLocalizer resolves them to text when each row
                    // is filled.
                    Triple(pos, key, description)
                } else null
            } else null
        }.sortedWith(PositionComparator())

        // index is the row's place in sorted order, while position is the number taken from the
        // key and used for link lookup.
        faqItems.forEachIndexed { index, (position, faqHeading, faqDescription) ->
            val stringService = SupercellId.sharedServices.localAssetManager.localizer
            // A null result means this item has no link, and its description stays plain text.
            val link = stringService.getString("${faqPrefix}_item_link_$position")

            // this@FaqFragment is needed because inside run, this refers to the link string.
            val linkClickAction = link?.run { LinkClickAction(link, this@FaqFragment, faqPrefix) }

            // faq_content is passed so the row gets matching layout params, but the row is added
            // explicitly on the next line.
            val itemRow = LayoutInflater.from(context).inflate(R.layout.fragment_faq_item, faq_content, false)
            faq_content.addView(itemRow)
            // Only the first row hides its separator.
            itemRow.rowSeparator.isVisible = index != 0
            TextLocalizer.setLocalizedText(itemRow.titleTextView, faqHeading)
            if (linkClickAction != null) {
                // Without LinkMovementMethod, taps on the CallbackClickableSpan would not reach
                // the link action.
                itemRow.descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
                itemRow.descriptionTextView.linksClickable = true
                TextLocalizer.setLocalizedText(itemRow.descriptionTextView, faqDescription, CallbackClickableSpan(linkClickAction), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                TextLocalizer.setLocalizedText(itemRow.descriptionTextView, faqDescription)
            }
            // The analytics label is the English heading, or the raw key when no English string
            // exists.
            val faqHeadingEnglish = stringService.getEnglishString(faqHeading) ?: faqHeading

            itemRow.titleRow.setOnClickListener(ItemClickListener(itemRow, faqHeadingEnglish))
            // The same item row is shared by the click listener, which toggles it, and this
            // listener, which animates and scrolls it.
            itemRow.descriptionContainer.setOnStateChangeListener(ExpandStateListener(this, itemRow))
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs an "FAQ" view every time the fragment resumes, not just on first display.
        SupercellId.sharedServices.analytics.trackView("FAQ")
    }

    /**
     * This screen has no close button.
     */
    override val closeButton: View?
        get() = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Back stack entry for the FAQ that uses the "faq_topics_v2" prefix. showProfile selects a
     * layout that shows the logged-in profile head alongside the FAQ, and it is the only state
     * that is parceled.
     */
    data class BackStackEntry(private val showProfile: Boolean) : BackStack.Entry(), KParcelable {
        /**
         * Hides the navigation back and close buttons while this entry is shown.
         */
        override val hiddenViewIds = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
        override fun isAnimated() = true
        override val bodyFragmentClass: Class<out BaseFragment> = FaqFragment::class.java

        /**
         * Reads the single boolean in the same order writeToParcel writes it.
         */
        constructor(parcel: Parcel) : this(ParcelCompat.readBoolean(parcel))

        /**
         * A header is shown only in mobile landscape and only without the profile.
         */
        override fun hasHeader(resources: Resources): Boolean {
            return resources.isMobileLandscape && !showProfile
        }

        /**
         * The body is hidden only in mobile landscape when the profile is shown; in every other
         * case it is visible.
         */
        override fun isBodyVisible(resources: Resources): Boolean {
            return !resources.isMobileLandscape || !showProfile
        }

        /**
         * With the profile, the default offset comes from HeadLoggedInLandscapeFragment's start
         * offset; otherwise it is 0.
         */
        override fun getDefaultOffset(screenWidth: Int, statusBarHeight: Int, navigationBarHeight: Int): Int {
            return if (showProfile) {
                HeadLoggedInLandscapeFragment.computeStartOffset(screenWidth, statusBarHeight, navigationBarHeight)
            } else 0
        }

        override fun computeSize(resources: Resources, screenWidth: Int, statusBarHeight: Int, navigationBarHeight: Int): Int {
            // Status bar height plus the small or large dimension, rounded. For example, a 24 px
            // status bar and a large size of 300.4 give 324.
            return statusBarHeight + if (resources.isSmallScreen) Dimens.smallSize.roundToInt() else Dimens.largeSize.roundToInt()
        }

        /**
         * With the profile, the offset is HeadLoggedInLandscapeFragment's end offset; otherwise
         * the base class computes it.
         */
        override fun computeOffset(resources: Resources, screenWidth: Int, statusBarHeight: Int, navigationBarHeight: Int): Int {
            return if (showProfile) {
                HeadLoggedInLandscapeFragment.computeEndOffset(screenWidth, statusBarHeight, navigationBarHeight)
            } else super.computeOffset(resources, screenWidth, statusBarHeight, navigationBarHeight)
        }

        /**
         * Mobile landscape with the profile uses the tablet header, mobile landscape without it
         * uses the base default, and every other layout uses PhoneToolbar.
         */
        override fun navigationFragmentClass(resources: Resources): Class<out AnimatedFragment> {
            return (when {
                resources.isMobileLandscape && showProfile -> TabletHeaderFragment::class.java
                resources.isMobileLandscape -> super.navigationFragmentClass(resources)
                else -> PhoneToolbar::class.java
            })
        }

        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> {
            return when {
                resources.isMobileLandscape && showProfile -> HeadLoggedInLandscapeFragment::class.java
                resources.isMobileLandscape && !showProfile -> AuthenticationFragment.AuthenticationHeadFragment::class.java
                // The screen-size checks are reached only outside mobile landscape. That layout
                // with the profile picks LandscapeFragment on small screens and
                // LoggedInHeadFragment otherwise.
                resources.isSmallScreen && showProfile -> LandscapeFragment::class.java
                !resources.isSmallScreen && showProfile -> LoggedInHeadFragment::class.java
                else -> HeadNotLoggedInFragment::class.java
            }
        }

        /**
         * Gives the body fragment the v2 prefix, so it reads the "faq_topics_v2_item_..." keys.
         */
        override fun createBodyFragment(holdingActivity: MainActivity): BaseFragment {
            return super.createBodyFragment(holdingActivity)
                    .addArgument(FAQ_ITEM_PREFIX, "faq_topics_v2")
        }

        /**
         * Writes only showProfile, which must stay in step with the Parcel constructor above.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(dest, showProfile)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

    /**
     * Back stack entry for the FAQ that uses the "faq_topics" prefix. Unlike BackStackEntry, it
     * keeps the base body visibility, has a fixed size, takes its offsets from ProfileV1Fragment,
     * and parcels the flag as a raw byte.
     */
    data class BackStackEntryV1(private val showProfile: Boolean) : BackStack.Entry(), KParcelable {
        override val hiddenViewIds = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
        override fun isAnimated() = true
        override val bodyFragmentClass: Class<out BaseFragment> = FaqFragment::class.java

        /**
         * Any nonzero byte reads as true.
         */
        constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte())

        override fun hasHeader(resources: Resources): Boolean {
            return resources.isMobileLandscape && !showProfile
        }

        override fun getDefaultOffset(screenWidth: Int, statusBarHeight: Int, navigationBarHeight: Int): Int {
            return if (showProfile) {
                ProfileV1Fragment.BackStackEntry.computeTop(screenWidth, statusBarHeight, navigationBarHeight)
            } else 0
        }

        override fun computeSize(resources: Resources, screenWidth: Int, statusBarHeight: Int, navigationBarHeight: Int): Int {
            // The size is fixed at 150 dp plus the status bar. For example, with a factor of 2 and
            // a 24 px status bar, this gives 324 px.
            return statusBarHeight + (150 * DensityHolder.dpPx).roundToInt()
        }

        /**
         * With the profile, the offset is ProfileV1Fragment's clamped value; otherwise the base
         * class computes it.
         */
        override fun computeOffset(resources: Resources, screenWidth: Int, statusBarHeight: Int, navigationBarHeight: Int): Int {
            return if (showProfile) {
                ProfileV1Fragment.BackStackEntry.computeClamped(screenWidth, statusBarHeight, navigationBarHeight)
            } else super.computeOffset(resources, screenWidth, statusBarHeight, navigationBarHeight)
        }

        /**
         * Outside mobile landscape the phone toolbar is used whatever the flag is.
         */
        override fun navigationFragmentClass(resources: Resources): Class<out AnimatedFragment> {
            return if (resources.isMobileLandscape) {
                super.navigationFragmentClass(resources)
            } else {
                PhoneToolbar::class.java
            }
        }

        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> {
            return when {
                // The screen size does not matter here; only mobile landscape and the flag choose
                // the head.
                resources.isMobileLandscape && showProfile -> ProfileV1Fragment.ProfileHeadFragment::class.java
                resources.isMobileLandscape && !showProfile -> AuthenticationFragment.AuthenticationHeadFragment::class.java
                else -> HeadNotLoggedInFragment::class.java
            }
        }

        /**
         * Gives the body fragment the original prefix, so it reads the "faq_topics_item_..." keys.
         */
        override fun createBodyFragment(holdingActivity: MainActivity): BaseFragment {
            return super.createBodyFragment(holdingActivity)
                    .addArgument(FAQ_ITEM_PREFIX, "faq_topics")
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes 1 or 0, which the Parcel constructor reads back as a byte.
            dest.writeByte(if (showProfile) 1.toByte() else 0.toByte())
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntryV1> = BackStackEntryV1Creator()
        }
    }

    companion object {
        /**
         * Bundle key under which the body fragment receives its string key prefix.
         */
        const val FAQ_ITEM_PREFIX = "faqItemPrefix"
    }
}
