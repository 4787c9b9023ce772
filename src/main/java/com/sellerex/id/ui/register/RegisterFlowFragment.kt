/*
 * Hosts the registration pages in a pager and holds the contact (email or phone) and the marketing
 * choice that the pages set and read. These values come from saved state or from the arguments,
 * are saved again on every save, and decide at the first view whether the pager starts at the PIN
 * page. The BackStackEntry builds the flow, and when it is restored with a pending registration it
 * copies that registration into the arguments, where onCreate finds it.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FocusClearingFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable

/**
 * Registration: intro, contact details (email, or email and phone tabs), PIN, confirmation. The
 * pages keep the contact the account was created with here.
 */
internal class RegisterFlowFragment : FlowFragment() {

    internal var email: String? = null
    internal var phone: String? = null
    internal var acceptMarketing = false

    /**
     * True once an account was requested for a contact and awaits its PIN.
     */
    internal val registrationActive: Boolean
        get() = email != null || phone != null

    /**
     * The order fixes the pager indexes: 0 intro, 1 contact, 2 PIN, 3 confirmation. onViewCreated
     * relies on index 2 being the PIN page.
     */
    override fun getPageFactories() = arrayOf<() -> FocusClearingFragment>(
            IntroPageFactory, ContactPageFactory, EnterPinPageFactory, ConfirmationPageFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the arguments. The arguments matter only on a first creation,
        // where restoreFragment may have put a pending registration.
        val state = savedInstanceState ?: arguments
        email = state?.getString("email")
        phone = state?.getString("phone")
        // Without any state the flag is false, and getBoolean also gives false when the key is
        // missing.
        acceptMarketing = state?.getBoolean("acceptMarketing") ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("email", email)
        outState.putString("phone", phone)
        outState.putBoolean("acceptMarketing", acceptMarketing)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A pending registration goes on at the PIN page; after a restore the pager keeps its page.
        if (savedInstanceState == null && registrationActive) {
            view.findViewById<FlowPager>(R.id.flowPager).currentItem = 2
        }
    }

    /**
     * Moves on once a page has done its part.
     */
    fun proceed() {
        showNextPage()
    }

    /**
     * Called after a field lost its focus: takes the focus from the view the filter accepts.
     */
    fun onFieldFocusLost(filter: (View) -> Boolean) {
        clearFocusIn(filter)
    }

    internal data class BackStackEntry(private val pendingRegistration: IdPendingRegistration? = null) :
            FlowFragment.BackStackEntry(), KParcelable {

        override val fragmentClass = RegisterFlowFragment::class.java

        override fun createFragment(mainActivity: MainActivity): BaseFragment {
            // The flow is built through ProgressFragment with three progress step keys, not as a
            // RegisterFlowFragment on its own.
            return FlowFragment.ProgressFragment.createFlow("register_progress_step_1", "register_progress_step_2", "register_progress_step_3", true)
        }

        override fun restoreFragment(mainActivity: MainActivity): BaseFragment {
            val fragment = super.restoreFragment(mainActivity)
            // The arguments change only when there is a pending registration. Existing arguments
            // are kept, and the three keys are added or replaced.
            pendingRegistration?.let {
                fragment.arguments = (fragment.arguments ?: Bundle()).apply {
                    putString("email", it.email)
                    putString("phone", it.phone)
                    putBoolean("acceptMarketing", it.acceptMarketing)
                }
            }
            return fragment
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Only pendingRegistration is written, and createFromParcel reads it back with its
            // class loader, so the two must change together.
            parcel.writeParcelable(pendingRegistration, flags)
        }

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry =
                    BackStackEntry(parcel.readParcelable(IdPendingRegistration::class.java.classLoader))

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
