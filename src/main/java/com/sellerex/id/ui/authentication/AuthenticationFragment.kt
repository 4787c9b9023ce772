/*
 * Lets the user choose between logging in and registering, shown as a sheet. BackStackEntry is
 * what gets pushed onto the back stack. It names this fragment as the body and
 * AuthenticationHeadFragment as the head, uses AuthenticationNavigationFragment for navigation
 * except in mobile landscape, and places the sheet through computeSheetOffset. The body pushes the
 * login flow from its button and the register flow from a tappable phrase, and both FAQ buttons
 * push whatever createFaqEntry picks from configuration.
 */
package com.sellerex.id.ui.authentication

import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.ui.AnimatedFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.util.BitmapHelper
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.dpPx
import com.sellerex.id.util.playSpringEntry
import com.sellerex.id.util.runAfterLayout
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * Fragment for selecting registration or login flows
 */
internal class AuthenticationFragment : BaseFragment() {

    /**
     * The entry has no fields, so the Parcel constructor reads nothing and writeToParcel writes
     * nothing; the two must stay in step if state is added.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {

        constructor(source: Parcel) : this()

        override val isPersistent = true

        override val bodyFragmentClass: Class<out BaseFragment> = AuthenticationFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }

            /**
             * Computes the top-position of the sheet within the given screen
             */
            fun computeSheetOffset(height: Int, top: Int, bottom: Int): Int {
                // Results are pixels, because the dp constants are scaled by dpPx. Example with
                // dpPx 1, height 800 and no insets: the first guess is 800-240=560, lowerLimit is
                // 65+735/2=432 and upperLimit is 533, so 560 is clamped down to 533.
                val minOffset = (65 * dpPx).roundToInt()
                val availableHeight = height - top - bottom

                val approxHeight = (240 * dpPx).roundToInt()

                var innerSheetOffset = availableHeight - approxHeight
                val lowerLimit = minOffset + (availableHeight - minOffset) / 2
                val upperLimit = availableHeight * 2 / 3 // do not go above 2/3 of the screen
                // lowerLimit only exceeds upperLimit when the available space is under about 195
                // dp. In that case the first guess is also under lowerLimit, so lowerLimit is
                // returned.
                if (innerSheetOffset < lowerLimit) {
                    innerSheetOffset = lowerLimit
                } else if (innerSheetOffset > upperLimit) {
                    innerSheetOffset = upperLimit
                }
                return top + innerSheetOffset
            }
        }

        /**
         * computeSize hands back the sheet's top position from computeSheetOffset, not a height.
         */
        override fun computeSize(resources: Resources, height: Int, top: Int, bottom: Int): Int =
            computeSheetOffset(height, top, bottom)

        override fun isAnimated(): Boolean = true

        override fun navigationFragmentClass(resources: Resources): Class<out NavigationBaseFragment> {
            return if (resources.isMobileLandscape) super.navigationFragmentClass(resources)
            else AuthenticationNavigationFragment::class.java
        }

        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> =
            AuthenticationHeadFragment::class.java

        override fun hasHeader(resources: Resources): Boolean = true
    }

    /**
     * Custom navigation: logo, FAQ and close button
     */
    class AuthenticationNavigationFragment : AnimatedFragment() {

        override val closeButton: View? get() = view?.findViewById<ImageButton>(R.id.navigation_close_button)

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_authentication_navigation, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Pushes the entry chosen by createFaqEntry and records an analytics event for the
            // tap.
            requireView().findViewById<Button>(R.id.faqButton).setOnClickListener {
                toMainActivity()?.push(createFaqEntry())
                SupercellId.sharedServices.analytics.trackEvent("Authentication", "click", "FAQ")
            }

            // listOfNotNull drops any lookup that yields null, including a missing closeButton, so
            // fadeViews holds only existing views.
            fadeViews = listOfNotNull<View>(
                requireView().findViewById(R.id.navigation_logo),
                closeButton,
                requireView().findViewById(R.id.navigation_divider),
                requireView().findViewById(R.id.faqButton),
                requireView().findViewById(R.id.faqButtonDivider)
            )

            super.onViewCreated(view, savedInstanceState)
        }

        override fun onViewEntered(view: View) {
            // The close button is left out of this fade because it gets its own spring entry
            // below.
            listOf<View>(
                requireView().findViewById(R.id.navigation_logo),
                requireView().findViewById(R.id.navigation_divider),
                requireView().findViewById(R.id.faqButton),
                requireView().findViewById(R.id.faqButtonDivider)
            ).forEach {
                // fancy transition
                it.alpha = 0f
                // Each view is hidden, then faded in once laid out: a 900 ms delay plus 300 ms
                // means it is fully visible about 1.2 s after layout.
                it.runAfterLayout {
                    // The layout callback can run after the fragment is detached, and then no
                    // animation is started.
                    if (!isAdded) return@runAfterLayout
                    it.animate()
                        .alpha(1f)
                        .setStartDelay(900)
                        .setDuration(300)
                        .setInterpolator(Interpolators.linear)
                        .start()
                }
            }

            closeButton?.playSpringEntry(if (resources.isMobileLandscape) 700L else 500L)
        }
    }

    /**
     * Inflates the head layout of the sheet
     */
    class AuthenticationHeadFragment : BaseFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_authentication_head, container, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_authentication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.loginButton).apply {
            setOnClickListener {
                toMainActivity()?.push(LoginFlowFragment.BackStackEntry())
            }
        }

        requireView().findViewById<TextView>(R.id.register).apply {
            // LinkMovementMethod lets the ClickableSpan set below receive taps. A highlight colour
            // of 0 removes the tap highlight behind it.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = 0
        }

        // wait for content
        val registerDescriptionTextView = WeakReference(requireView().findViewById<TextView>(R.id.register))

        // The TextView is held weakly because the string callbacks may arrive after the view is
        // gone. The text is built only in the inner callback, once both localized strings are
        // available.
        SupercellId.sharedServices.localAssetManager.observeLocalizedString("start_register_description") { descriptionText ->
            SupercellId.sharedServices.localAssetManager.observeLocalizedString("start_register_btn") { buttonText ->
                registerDescriptionTextView.get()?.apply {
                    // The text is built as the description, two spaces, the button text with
                    // non-breaking spaces so it stays on one line, then two spaces. The
                    // replacement keeps the length, so buttonText.length still fits the span math.
                    // Example: "Abc" and "Go now" give length 13, with the colour and click spans
                    // on 5..13 and the arrow on 12..13.
                    val str = SpannableStringBuilder()
                        .append(descriptionText)
                        .append("  ")
                        .append(buttonText.replace(' ', '\u00a0'))
                        .append("  ")

                    // blue register button text
                    str.setSpan(
                        ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_blue, null)),
                        str.length - 2 - buttonText.length,
                        str.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // register arrow
                    val bitmap = BitmapHelper.getMirroredRegisterArrow(context)
                    // The arrow image replaces the last trailing space, so it sits inside the
                    // blue, clickable range after the button text.
                    str.setSpan(
                        ImageSpan(context, bitmap),
                        str.length - 1,
                        str.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // The clickable range matches the blue range. Tapping the button text or the
                    // arrow plays the click sound and pushes the register flow; the description
                    // itself does not react.
                    str.setSpan(
                        object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
                                toMainActivity()?.push(RegisterFlowFragment.BackStackEntry())
                            }

                            // Not calling super skips ClickableSpan's default link colour and
                            // underline, so the ForegroundColorSpan's blue shows.
                            override fun updateDrawState(ds: TextPaint) {
                                // no underline
                            }
                        },
                        str.length - 2 - buttonText.length,
                        str.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    text = str
                }
            }
        }
        // A safe call is used, so nothing is wired when the layout has no toolbar FAQ button.
        // Unlike the navigation FAQ button, this one sends no analytics event.
        view.findViewById<Button>(R.id.toolbar_faq_button)?.setOnClickListener {
            toMainActivity()?.push(createFaqEntry())
        }
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("Authentication")
    }

    companion object {

        internal fun createFaqEntry(): BackStack.Entry {
            // The social-feature flag decides which FAQ entry type is pushed; both are created
            // with false.
            return if (SupercellId.sharedServices.config.socialFeatureEnabled) {
                FaqFragment.BackStackEntry(false)
            } else {
                FaqFragment.BackStackEntryV1(false)
            }
        }
    }
}
