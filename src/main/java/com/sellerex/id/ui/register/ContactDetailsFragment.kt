/*
 * Hosts the contact step of registration as two tabs, email first and phone second, in a pager
 * inside a scrollable page. The pager's pages are created as child fragments, and onPageShown
 * forwards the shown event to every child tab that exists.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import com.sellerex.id.ui.FocusClearingFragment
import kotlinx.android.synthetic.main.fragment_register_enter_contact_details_page.*

internal class ContactDetailsFragment : RegisterPageFragment() {

    internal var emailFieldReady = false
    internal var phoneFieldReady = false

    // Read through the synthetic view lookup, so this is null before the view exists or after it
    // is destroyed.
    override val scrollView: NestedScrollView?
        get() = registerEnterContactDetailsScrollView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_enter_contact_details_page, container, false)
    }

    // Pages are created through childFragmentManager, which makes them the child fragments that
    // onPageShown walks.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        tab_pager.adapter = ContactPagerAdapter(childFragmentManager)

        // The key getters are assigned before setupWithViewPager, so they are already set when the
        // tabs are linked to the pager.
        tabs?.apply {
            getTitleKey = TitleKeyGetter
            getIconKey = IconKeyGetter
            getIconDisabledKey = IconDisabledKeyGetter
            setupWithViewPager(tab_pager, false)
        }
    }

    // Only children that are FocusClearingFragment are shown; any other children are skipped.
    override fun onPageShown() {
        // Forward to every child page
        val fragments = childFragmentManager.fragments.filterIsInstance<FocusClearingFragment>()
        fragments.forEach { fragment ->
            fragment.onShown()
        }
    }

    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab reaches the resumed state,
    // so onResume work runs only for the tab in view.
    internal class ContactPagerAdapter(fm: FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fm, androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Array order sets tab order: position 0 is email, position 1 is phone, and getCount
         * returns the array size, 2.
         */
        private val pageFactories: Array<() -> RegisterPageFragment> =
            arrayOf(::ContactEmailFragment, ::ContactPhoneFragment)

        override fun getCount(): Int {
            return pageFactories.size
        }

        /**
         * Each call builds a new fragment, but FragmentPagerAdapter calls getItem only when its
         * fragment manager holds no fragment for that position.
         */
        override fun getItem(position: Int): Fragment {
            return pageFactories[position].invoke()
        }
    }
}
