/*
 * Login page that shows email and phone tabs inside a FlowPager. Once the activity is created, the
 * pager gets an adapter that builds tab fragments from factory objects. The tab strip reads its
 * titles and icons from key functions that use the same positions. On first creation the page
 * opens on the phone tab when a phone number is known, and onPageShown passes the shown event to
 * child fragments that clear focus.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.ui.FocusClearingFragment
import com.sellerex.id.view.FlatTabLayout

internal class LoginContactDetailsFragment : BaseLoginFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // childFragmentManager makes the tab fragments children of this fragment, which is why
        // onPageShown can find them there.
        requireView().findViewById<FlowPager>(R.id.tab_pager)?.adapter = TabPagerAdapter(childFragmentManager)

        requireView().findViewById<FlatTabLayout>(R.id.tabs)?.let { tabs ->
            tabs.getTitleKey = ::getTitleKey
            tabs.getIconKey = ::getIconKey
            tabs.getIconDisabledKey = ::getIconDisabledKey
            tabs.setupWithViewPager(requireView().findViewById(R.id.tab_pager), false)
        }

        // Open the phone tab when a phone number is already known
        if (savedInstanceState == null && !phone.isNullOrEmpty()) {
            // Index 1 is the phone tab, matching CreatePhoneTabFactory's slot in the adapter and
            // getTitleKey(1). A saved state skips this, so a restored pager keeps its own page.
            requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = 1
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_enter_contact_details_page, container, false)
    }

    internal var tabsInitialized = false
    internal var tabSelected = false
    fun getContactDetailsScrollView(): NestedScrollView? {
        return view?.findViewById(R.id.loginEnterContactDetailsScrollView)
    }

    private class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Array order sets the tab positions, 0 for email and 1 for phone, and getCount follows
         * its size.
         */
        private val pages = arrayOf<() -> BaseLoginFragment>(
                CreateEmailTabFactory,
                CreatePhoneTabFactory
        )

        /**
         * Each call builds a fresh fragment, and FragmentPagerAdapter calls getItem only when no
         * fragment exists yet for that position.
         */
        override fun getItem(index: Int): Fragment {
            return pages[index]()
        }

        override fun getCount(): Int {
            return pages.size
        }
    }

    override fun onPageShown() {
        childFragmentManager.fragments.let { fragments ->
            for (fragment in fragments) {
                if (fragment is FocusClearingFragment) {
                    fragment.onShown()
                }
            }
        }
    }
}
