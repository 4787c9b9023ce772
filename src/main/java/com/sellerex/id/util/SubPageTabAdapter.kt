package com.sellerex.id.util

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sellerex.id.SupercellId

/**
 * Adapter for sub page tabs
 */
class SubPageTabAdapter(
        fm: FragmentManager,
        private var tabs: List<SubPageTabData>,
        private val selectedListener: (View?) -> Unit)
    : FragmentPagerAdapter(fm) {

    private var currentView: View? = null

    fun setTabs(value: List<SubPageTabData>) {
        tabs = value
        // Makes the pager query the count and item positions again for the new list.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return tabs.size
    }

    // A fragment whose class is no longer at its position is replaced; each class has an id of its
    // own, so the pager does not reattach the old fragment kept under the position.
    override fun getItemPosition(obj: Any): Int =
        tabs.indexOfFirst { it.fragmentClass == obj.javaClass }.takeIf { it >= 0 } ?: POSITION_NONE

    override fun getItemId(position: Int): Long = tabs[position].fragmentClass.name.hashCode().toLong()

    override fun getItem(position: Int): Fragment {
        // A new fragment is built by reflection on each call; the class must have a public
        // no-argument constructor.
        return tabs[position].fragmentClass.newInstance()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return SupercellId.sharedServices.localAssetManager.getLocalizedString(tabs[position].titleKey)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {

        super.setPrimaryItem(container, position, obj)

        //get reference to current view
        val view = (obj as? Fragment)?.view

        //notify selected listener if current view has changed
        if (view != currentView) {
            // The pager calls this repeatedly; the listener fires only when the primary fragment's
            // view changes, including to or from null.
            currentView = view
            selectedListener(view)
        }
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    fun getTitleKey(position: Int): String? {

        //return tab title key for position
        return tabs.getOrNull(position)?.titleKey
    }
}
