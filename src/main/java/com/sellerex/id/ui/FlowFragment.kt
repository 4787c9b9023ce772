/*
 * Hosts a multi-page flow. getPageFactories supplies one factory per page, PageHolder builds the
 * pages as child fragments, and a FlowPager shows them. Page changes go to a
 * FlowPageChangeListener, and showNextPage is how the flow moves forward. BackStackEntry ties the
 * flow into the back stack, with this fragment as the body and a ProgressFragment as the head,
 * which progressListener finds again by its class-name tag. ProgressFragment reads its steps and
 * hideOnIntro flag from the arguments createFlow sets, and redraws from a fractional pager
 * position.
 */
package com.sellerex.id.ui

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.ui.cache.TextLocalizer
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * Body of a paged flow (login, register, onboarding): the pages from getPageFactories in a
 * FlowPager that only the flow itself moves. The head of its entry is a ProgressFragment that
 * follows the pager.
 */
abstract class FlowFragment : BaseFragment() {

    /**
     * Called again on every view creation. Each factory should return a new fragment, because the
     * pager calls it for any position it has no fragment for yet.
     */
    abstract fun getPageFactories(): Array<out () -> FocusClearingFragment>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_flow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is made for each view. childFragmentManager keeps the pages scoped to this
        // fragment, and pages it restores are reused instead of built again.
        val holder = PageHolder(childFragmentManager, getPageFactories())
        view.findViewById<FlowPager>(R.id.flowPager).apply {
            adapter = holder
            addOnPageChangeListener(FlowPageChangeListener(this@FlowFragment, holder))
        }
    }

    /**
     * Moves on to the next page. On the last page nothing happens.
     */
    open fun showNextPage() {
        // With pages 0..2 and page 1 showing, next is 2 and the pager scrolls there. On page 2,
        // next is 3, which is not below the count of 3.
        val pager = view?.findViewById<FlowPager>(R.id.flowPager) ?: return
        val next = pager.currentItem + 1
        if (next < (pager.adapter?.count ?: 0)) {
            pager.setCurrentItem(next, true)
        }
    }

    /**
     * Takes the focus from the focused view of the flow when the filter accepts that view.
     */
    fun clearFocusIn(filter: (View) -> Boolean) {
        // findFocus searches only this fragment's view tree, so nothing happens when no view in it
        // has the focus.
        view?.findFocus()?.takeIf(filter)?.clearFocus()
    }

    /**
     * Adapter of the pages. Only the current page is resumed; pages keeps the page made for each
     * position.
     */
    class PageHolder(fm: FragmentManager, private val factories: Array<out () -> FocusClearingFragment>) :
            FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Weak references, so a page destroyed by its fragment manager is not kept alive here. A
         * slot stays null until its position has been instantiated.
         */
        val pages = arrayOfNulls<WeakReference<FocusClearingFragment>>(factories.size)

        override fun getCount(): Int = factories.size

        /**
         * Only asked for positions without an existing fragment, since FragmentPagerAdapter finds
         * earlier ones by their tag.
         */
        override fun getItem(position: Int): Fragment = factories[position]()

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = super.instantiateItem(container, position)
            // Records restored pages as well as new ones, since super returns whichever fragment
            // it attached. The cast expects every page to be a FocusClearingFragment.
            pages[position] = WeakReference(page as FocusClearingFragment)
            return page
        }
    }

    /**
     * Entry of a flow: createFragment makes the head, restoreFragment the body.
     */
    abstract class BackStackEntry : BackStack.Entry() {
        abstract val fragmentClass: Class<out BaseFragment>

        abstract fun createFragment(mainActivity: MainActivity): BaseFragment

        open fun restoreFragment(mainActivity: MainActivity): BaseFragment {
            return Fragment.instantiate(mainActivity, fragmentClass.name) as BaseFragment
        }

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = fragmentClass

        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> = ProgressFragment::class.java

        /**
         * The head comes from createFragment and the body from restoreFragment, which a subclass
         * may override to pass arguments.
         */
        override fun createHeadFragment(mainActivity: MainActivity): BaseFragment = createFragment(mainActivity)

        override fun createBodyFragment(mainActivity: MainActivity): BaseFragment = restoreFragment(mainActivity)

        /**
         * The head is a 64dp strip below the top inset.
         */
        override fun computeSize(resources: Resources, width: Int, left: Int, right: Int): Int =
                left + Dimens.smallSize.roundToInt()

        override fun isAnimated(): Boolean = true
    }

    /**
     * Names the steps of the flow and fills a bar as the pages advance. Page 0 is the flow's
     * intro; page n reaches step n.
     */
    class ProgressFragment : BaseFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_flow_progress, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Without arguments or steps the key list is empty and all three labels are hidden.
            val keys = arguments?.getStringArrayList("steps").orEmpty()
            stepViews(view).forEachIndexed { index, label ->
                val key = keys.getOrNull(index)
                // Labels past the given keys are hidden: with two keys, progressStep3 is GONE.
                if (key == null) label.visibility = View.GONE else TextLocalizer.localize(label, key)
            }
            setPageProgress(0f)
        }

        private fun stepViews(view: View): List<TextView> =
                listOf(R.id.progressStep1, R.id.progressStep2, R.id.progressStep3).map { view.findViewById<TextView>(it) }

        /**
         * progress is the pager position with its scroll fraction: 1.5 is half way from step 1 to
         * step 2. Steps reached are drawn fully opaque.
         */
        fun setPageProgress(progress: Float) {
            // There is nothing to draw before the view exists or after it is destroyed.
            val view = view ?: return
            val steps = arguments?.getStringArrayList("steps")?.size ?: 0
            if (arguments?.getBoolean("hideOnIntro") == true) {
                // The alpha follows the first page turn: 0 on page 0, 0.5 half way, and 1 from
                // page 1 on.
                view.findViewById<View>(R.id.progressContent).alpha = progress.coerceIn(0f, 1f)
            }
            if (steps > 0) {
                // The bar shows the share of steps passed, scaled to 0..1000. With 3 steps at
                // progress 1.5 it is 500, and anything past 3 stays at 1000. With no steps the bar
                // is left as it is.
                view.findViewById<ProgressBar>(R.id.progressBar).progress = (1000 * (progress / steps).coerceIn(0f, 1f)).roundToInt()
            }
            // A label turns opaque once the pager is past half way to its page: label 0 at 0.5,
            // label 1 at 1.5, label 2 at 2.5.
            stepViews(view).forEachIndexed { index, label ->
                label.alpha = if (progress >= index + 0.5f) 1f else 0.5f
            }
        }

        companion object {
            /**
             * Up to three step text keys; a null key leaves its step out. With hideOnIntro the
             * strip fades in as the flow leaves its intro page.
             */
            fun createFlow(step1: String, step2: String, step3: String?, hideOnIntro: Boolean): ProgressFragment {
                return ProgressFragment().apply {
                    arguments = Bundle().apply {
                        // Two or three keys, in order; a null step3 leaves the list at two.
                        putStringArrayList("steps", arrayListOf(step1, step2).apply { step3?.let { add(it) } })
                        putBoolean("hideOnIntro", hideOnIntro)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The head of the flow's entry, which follows the pager.
         */
        fun progressListener(fragment: FlowFragment): ProgressFragment? {
            // Looks in the activity's fragment manager, not the child one. Returns null when the
            // fragment is detached or no head with that tag is present.
            return fragment.activity?.supportFragmentManager
                    ?.findFragmentByTag(ProgressFragment::class.java.name) as? ProgressFragment
        }
    }
}
