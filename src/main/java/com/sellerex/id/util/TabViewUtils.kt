/*
 * Configures and refreshes a row of tab button views tied to a ViewPager and to TabData entries.
 * setupTabPager wires page-change and touch listeners, updateTabViews sets visibility, titles and
 * position-shaped backgrounds, and selectTab marks one tab as activated. Both of those end in
 * applyTabIcons, which reads each view's activated flag to pick active or disabled icons. The
 * bounce helpers move icons up and back by density-scaled distances.
 */
package com.sellerex.id.util

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.view.SubPageTabLayout

object TabViewUtils {

    /**
     * Set up sub page tab key and its arguments for given sub page tab layout
     */
    fun setupSubPageTitle(view: View?, titleKey: String, vararg titleArguments: Pair<String, String>) {

        (view as? SubPageTabLayout)?.let {

            //methods to get title key and arguments for tab
            it.getTitleKey = SubPageTitleKeyProvider(titleKey, titleArguments)
            it.getTitleReplacements = SubPageTitleReplacementProvider(titleKey, titleArguments)
            it.detachPager()
        }
    }

    /**
     * Does nothing when context is null, while a null pager still lets every tab view get a touch
     * listener; tabData is passed on as an unevaluated function.
     */
    fun setupTabPager(context: Context?, tabViews: List<View>, tabData: () -> List<TabData>, pager: ViewPager?, onTabTouch: ((View, Int) -> Unit)?) {

        context?.let { ctx ->

            pager?.addOnPageChangeListener(TabPageChangeListener(ctx, tabViews, tabData))

            // Each touch listener receives the tab's index in tabViews.
            tabViews.forEachIndexed { i, tabView ->

                tabView.setOnTouchListener(TabClickTouchListener(tabView, i, onTabTouch))
            }
        }
    }

    /**
     * Does nothing when context is null. Views past the tabData count are hidden: 3 entries and 5
     * views show views 0 to 2 and set views 3 and 4 to GONE.
     */
    fun updateTabViews(context: Context?, tabViews: List<View>, tabData: List<TabData>) {

        context?.let { ctx ->

            val count = tabData.count()
            tabViews.forEachIndexed { i, tabView ->

                if (i < count) {

                    //make sure view is visible
                    tabView.visibility = View.VISIBLE

                    //set title key
                    tabData.getOrNull(i)?.titleKey?.let {
                        // A view without a tab_title child keeps no title and causes no error.
                        tabView.findViewById<TextView>(R.id.tab_title)?.apply {
                            TextLocalizer.setTextKey(this, it)
                        }
                    }

                    //set background
                    if (!UiUtils.isMobileLandscape(ctx.resources)) {
                        // One tab gets the single shape; otherwise the first, last and others get
                        // start, end and middle, so count 3 gives start, middle, end. In mobile
                        // landscape the background is left unchanged.
                        tabView.setBackgroundResource(if (count == 1) {
                            R.drawable.tab_button_single
                        } else if (i == 0) {
                            R.drawable.tab_button_start
                        } else if (i == count - 1) {
                            R.drawable.tab_button_end
                        } else {
                            R.drawable.tab_button_middle
                        })
                    }
                } else {

                    //hide unused view
                    tabView.visibility = View.GONE
                }
            }

            // Icons follow each view's current activated flag, so a tab never activated shows
            // disabled icons at 0.3 alpha.
            applyTabIcons(tabViews, tabData)
        }
    }

    fun selectTab(context: Context?, tabViews: List<View>, tabData: List<TabData>, index: Int, animate: Boolean = false) {

        context?.let {

            tabViews.forEachIndexed { i, tabView ->

                tabView.isActivated = i == index

                // Only the newly selected tab bounces, and only when animate is true.
                if ((i == index) and animate) {
                    animateIconPair(tabView.findViewById(R.id.tab_icon_left), tabView.findViewById(R.id.tab_icon_right), 13)
                }
            }

            applyTabIcons(tabViews, tabData)
        }
    }

    /**
     * Views at or beyond the tabData count are left untouched.
     */
    private fun applyTabIcons(tabViews: List<View>, tabData: List<TabData>) {

        val count = tabData.count()

        tabViews.forEachIndexed { i, tabView ->

            if (i < count) {

                if (tabView.isActivated) {

                    //icons for active state
                    tabData.getOrNull(i)?.let {
                        tabView.findViewById<ImageView>(R.id.tab_icon_left).apply {
                            TextLocalizer.setImageKey(this, it.leftIconKey)
                        }
                    }

                    tabData.getOrNull(i)?.let {
                        tabView.findViewById<ImageView>(R.id.tab_icon_right).apply {
                            TextLocalizer.setImageKey(this, it.rightIconKey)
                        }
                    }

                    // Active tabs get the shadow behind their icons and full opacity; inactive
                    // ones lose it and drop to 0.3 alpha.
                    tabView.findViewById<RelativeLayout>(R.id.tab_icon).run {
                        setBackgroundResource(R.drawable.tab_icon_shadows)
                    }

                    tabView.alpha = 1f
                } else {

                    //icons for inactive state
                    tabData.getOrNull(i)?.let {
                        tabView.findViewById<ImageView>(R.id.tab_icon_left).apply {
                            TextLocalizer.setImageKey(this, it.leftIconDisabledKey)
                        }
                    }

                    tabData.getOrNull(i)?.let {
                        tabView.findViewById<ImageView>(R.id.tab_icon_right).apply {
                            TextLocalizer.setImageKey(this, it.rightIconDisabledKey)
                        }
                    }

                    val tabIcon: RelativeLayout = tabView.findViewById(R.id.tab_icon)
                    tabIcon.background = null
                    tabView.alpha = 0.3f
                }
            }
        }
    }

    /**
     * The set waits 20 ms and the right icon waits 40 ms more, so the right bounce begins 60 ms
     * after start().
     */
    fun animateIconPair(left: ImageView, right: ImageView, distance: Int) {

        val set = android.animation.AnimatorSet()
        set.playTogether(
                createBounceAnimator(left, distance),
                createBounceAnimator(right, distance).apply {
                    startDelay = 40L
                }
        )

        set.startDelay = 20L
        set.start()
    }

    fun animateIconBounce(icon: ImageView, distance: Int) {

        val set = createBounceAnimator(icon, distance)
        set.startDelay = 20L
        set.start()
    }

    /**
     * Builds a 200 ms bounce: 120 ms up to a translationY of minus distance times
     * DensityHolder.dpPx, then 80 ms back to 0.
     */
    private fun createBounceAnimator(view: ImageView, distance: Int) =

            android.animation.AnimatorSet().apply {
                playSequentially(
                    ObjectAnimator.ofFloat(view, "translationY", -distance * DensityHolder.dpPx).apply {
                        interpolator = PathInterpolatorCompat.create(0.35f, 0.1f, 0.35f, 1f)
                        duration = 120L
                    },
                    ObjectAnimator.ofFloat(view, "translationY", 0f).apply {
                        interpolator = PathInterpolatorCompat.create(0.85f, 0f, 0.5f, 1f)
                        duration = 80L
                    }
                )
            }
}
