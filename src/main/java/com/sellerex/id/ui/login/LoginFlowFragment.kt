/*
 * Hosts the five-page login flow and keeps the state its pages share: email, phone, remember-me,
 * PIN, bound flag and connected system. onCreate fills this state from saved instance state first
 * and arguments second, and onSaveInstanceState writes back all of it except connectedSystem. On a
 * fresh start, onActivityCreated moves the pager past the intro when arguments carry a pending
 * login or prefilled contact. BackStackEntry is the parcelable record that rebuilds the flow,
 * putting its pending login and prefill values into the fragment arguments that onCreate later
 * reads.
 */
package com.sellerex.id.ui.login

import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.IdPendingLogin
import com.sellerex.id.R
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity

internal class LoginFlowFragment : FlowFragment() {
    companion object
    
    internal var email: String? = null
    internal var phone: String? = null
    internal var rememberMe = false
    internal var pin: String? = null
    internal var bound = false
    /**
     * Not written to the saved state, so after recreation it stays null until set again.
     */
    internal var connectedSystem: IdConnectedSystem? = null
    
    override fun getPageFactories() = arrayOf(
            IntroFragmentFactory, SmsOrLegacyStepFactory,
            PinEntryFragmentFactory, LoginConfirmFragmentFactory, ConnectedSystemFragmentFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "email" key in the chosen bundle falls back to "preFilledEmail" from
        // arguments, e.g. a fresh start with only a prefill uses the prefill.
        email = (savedInstanceState ?: arguments)?.getString("email") ?: arguments?.getString("preFilledEmail")
        phone = (savedInstanceState ?: arguments)?.getString("phone") ?: arguments?.getString("preFilledPhone")
        // getBoolean already gives false for a missing key; the fallback covers only the case
        // where both bundles are null.
        rememberMe = (savedInstanceState ?: arguments)?.getBoolean("remember") ?: false
        // PIN and bound come only from saved state, so a new flow starts with null and false.
        pin = savedInstanceState?.getString("pin")
        bound = savedInstanceState?.getBoolean("bound") ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        email?.let { outState.putString("email", it) }
        phone?.let { outState.putString("phone", it) }
        outState.putBoolean("remember", rememberMe)
        pin?.let { outState.putString("pin", it) }
        outState.putBoolean("bound", bound)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Index 2 is the PIN entry page in getPageFactories, reached when a pending login supplied
        // email or phone.
        if (savedInstanceState == null) {
            val linkEmail = arguments?.getString("email")
            val linkPhone = arguments?.getString("phone")
            if (!linkEmail.isNullOrEmpty() || !linkPhone.isNullOrEmpty()) {
                requireView().findViewById<FlowPager>(R.id.flowPager)?.setCurrentItem(2)
            }
        }

        // Runs after the check above, so when both link and prefill values exist, page 1 wins.
        if(savedInstanceState == null) {
            val email = arguments?.getString("preFilledEmail")
            val phone = arguments?.getString("preFilledPhone")
            if(email.isNullOrEmpty().not() || phone.isNullOrEmpty().not()) {
                requireView().findViewById<FlowPager>(R.id.flowPager)?.setCurrentItem(1)
            }
        }
    }

    /**
     * Describes how to start or restore the login flow from an optional pending login and optional
     * prefilled email or phone.
     */
    internal class BackStackEntry : FlowFragment.BackStackEntry {
        override val fragmentClass = LoginFlowFragment::class.java

        private val pendingLogin: IdPendingLogin?
        private val preFillEmail: String?
        private val preFillPhone: String?

        constructor(pendingLogin: IdPendingLogin? = null, preFillEmail: String? = null, preFillPhone: String? = null) : super() {
            this.pendingLogin = pendingLogin
            this.preFillEmail = preFillEmail
            this.preFillPhone = preFillPhone
        }

        /**
         * Read order must match writeToParcel: pending login, prefill email, then prefill phone.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(IdPendingLogin::class.java.classLoader),
                parcel.readString(),
                parcel.readString())

        private var restored = false
        val isRestored: Boolean
            get() = restored
        fun canRestore(resources: Resources) = true

        override fun createFragment(mainActivity: MainActivity): BaseFragment {
            return FlowFragment.ProgressFragment.createFlow("log_in_progress_step_1", "log_in_progress_step_2", "log_in_progress_step_3", true)
        }

        override fun restoreFragment(mainActivity: MainActivity): BaseFragment {
            val fragment = super.restoreFragment(mainActivity)

            // Remember-me defaults to true and is replaced by the pending login's value when one
            // exists.
            val bundle = fragment.arguments ?: Bundle()
            bundle.putBoolean("remember", true)
            pendingLogin?.let {
                // These keys are what onActivityCreated checks to jump to the PIN page.
                bundle.putString("email", it.email)
                bundle.putString("phone", it.phone)
                bundle.putBoolean("remember", it.remember)
            }

            preFillEmail?.let {
                bundle.putString("preFilledEmail", it)
            }
            preFillPhone?.let {
                bundle.putString("preFilledPhone", it)
            }

            fragment.arguments = bundle
            return fragment
        }

        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeParcelable(pendingLogin, flags)
            parcel?.writeString(this.preFillEmail)
            parcel?.writeString(this.preFillPhone)
        }

        /**
         * Compares the same three fields that hashCode combines, keeping the two consistent.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || (other is BackStackEntry && pendingLogin == other.pendingLogin &&
                    preFillEmail == other.preFillEmail && preFillPhone == other.preFillPhone)
        }

        override fun hashCode(): Int {
            var result = pendingLogin?.hashCode() ?: 0
            result = 31 * result + (preFillEmail?.hashCode() ?: 0)
            result = 31 * result + (preFillPhone?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "BackStackEntry(pendingLogin=$pendingLogin, preFillEmail=$preFillEmail, preFillPhone=$preFillPhone)"
        }

        /**
         * Lets the platform rebuild entries through the Parcel constructor.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry(parcel)
            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
