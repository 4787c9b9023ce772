/*
 * Mirrors page indices when the layout direction is right to left, so callers keep logical indices
 * while the underlying ViewPager works with raw ones. Each index that crosses the boundary is
 * flipped as count - index - 1: in current-item calls, in adapter callbacks via RtlPagerAdapter,
 * and in page-change callbacks via RtlPageChangeListener. rtlDirection is the shared state all of
 * these consult, and it is saved and restored with the view state. The class also sizes an
 * unconstrained height to its tallest child, and derives a default scroll velocity from
 * transitionDuration.
 */
package androidx.viewpager.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.R
import com.sellerex.id.util.KParcelable

import java.util.HashMap
import kotlin.math.roundToInt

open class RtlViewPager : ViewPager {

    /**
     * This value only affects smoothScrollTo calls that arrive with zero velocity. A larger value
     * gives a lower velocity and a slower scroll.
     */
    var transitionDuration = 400

    /**
     * Starts at 0, which equals View.LAYOUT_DIRECTION_LTR, so a new pager is left to right until
     * onRtlPropertiesChanged or a state restore changes it.
     */
    private var rtlDirection: Int = 0
    /**
     * Maps each listener passed to addOnPageChangeListener to its wrapper, because ViewPager only
     * knows the wrapper and removal must hand the same object back.
     */
    private val listenerMap = HashMap<OnPageChangeListener, RtlPageChangeListener>()

    private val isRtl: Boolean
        get() = rtlDirection == View.LAYOUT_DIRECTION_RTL

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.RtlViewPager, 0, 0)
        try {
            transitionDuration = array.getInteger(R.styleable.RtlViewPager_transitionDuration, 400)
        } finally {
            array.recycle()
        }
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)

        val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Reads the logical item before rtlDirection flips, because getCurrentItem mirrors by the
        // current direction. notifyDataSetChanged then lets getItemPosition re-place every page.
        // Example: with 5 pages showing page 1 in LTR, switching to RTL reapplies item 1, which
        // becomes raw index 3.
        if (isRtl != this.isRtl) {
            val adapter = super.getAdapter()

            var previousVisibleItem = 0
            if (adapter != null) {
                previousVisibleItem = this.currentItem
            }

            this.rtlDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            if (adapter != null) {
                adapter.notifyDataSetChanged()
                currentItem = previousVisibleItem
            }
        }
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter?.let { RtlPagerAdapter(adapter) })

        // Shows logical page 0, which in RTL is raw index count - 1.
        setCurrentItem(0)
    }

    override fun getAdapter(): PagerAdapter? {
        val wrapped = super.getAdapter()
        // Returns the caller's own adapter rather than the wrapper, and returns null when nothing
        // is set.
        return when (wrapped) {
            is RtlPagerAdapter -> wrapped.adapter
            else -> null
        }
    }

    override fun getCurrentItem(): Int {
        val item = super.getCurrentItem()
        val adapter = super.getAdapter()
        return if (adapter != null && isRtl) {
            // Example: with 5 pages in RTL, raw index 4 is logical page 0.
            adapter.count - item - 1
        } else {
            item
        }
    }

    final override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        val adapter = super.getAdapter()
        val rtlItem = if (adapter != null && isRtl) {
            adapter.count - item - 1
        } else {
            item
        }
        super.setCurrentItem(rtlItem, smoothScroll)
    }

    override fun setCurrentItem(item: Int) {
        val adapter = super.getAdapter()
        val rtlItem = if (adapter != null && isRtl) {
            adapter.count - item - 1
        } else {
            item
        }
        super.setCurrentItem(rtlItem)
    }

    override fun onSaveInstanceState(): Parcelable? {
        // The !! makes this throw if ViewPager returns no state.
        val superState = super.onSaveInstanceState()!!
        return SavedState(superState, rtlDirection)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Any other state type is passed straight to ViewPager, leaving rtlDirection unchanged.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        rtlDirection = state.rtlDirection
        super.onRestoreInstanceState(state.viewPagerState)
    }

    override fun setOnPageChangeListener(listener: OnPageChangeListener) {
        // This wrapper is not stored in listenerMap, so removeOnPageChangeListener cannot find it.
        super.setOnPageChangeListener(RtlPageChangeListener(listener))
    }

    final override fun addOnPageChangeListener(listener: OnPageChangeListener) {
        val wrapper = RtlPageChangeListener(listener)
        listenerMap[listener] = wrapper
        super.addOnPageChangeListener(wrapper)
    }

    final override fun removeOnPageChangeListener(listener: OnPageChangeListener) {
        val wrapper = listenerMap.remove(listener)
        if (wrapper != null) {
            super.removeOnPageChangeListener(wrapper)
        }
    }

    private inner class RtlPageChangeListener(private val delegate: OnPageChangeListener) : OnPageChangeListener {

        final override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            var pos = position
            var posOffset = positionOffset
            var posOffsetPixels = positionOffsetPixels
            val width = this@RtlViewPager.width

            val adapter = super@RtlViewPager.getAdapter()
            if (isRtl && adapter != null) {
                val count = adapter.count
                // Converts the raw scroll into a logical one. The offset is widened by any gap
                // left by a narrow page, then whole page widths are subtracted while it stays
                // positive. Example: width 1000, full-width pages, 5 pages, raw position 2 with
                // 300 px: one step gives pos 3 and -700, so the result is logical page 1 with 700
                // px and offset 0.7.
                var offsetPixels = posOffsetPixels + (width * (1 - adapter.getPageWidth(pos))).toInt()
                while (pos < count && offsetPixels > 0) {
                    offsetPixels -= (width * adapter.getPageWidth(++pos)).toInt()
                }
                pos = count - pos - 1
                posOffsetPixels = -offsetPixels
                posOffset = posOffsetPixels.toFloat() / (width * adapter.getPageWidth(pos))
            }
            delegate.onPageScrolled(pos, posOffset, posOffsetPixels)
        }

        final override fun onPageSelected(position: Int) {
            var pos = position

            val adapter = super@RtlViewPager.getAdapter()
            if (isRtl && adapter != null) {
                pos = adapter.count - pos - 1
            }
            delegate.onPageSelected(pos)
        }

        final override fun onPageScrollStateChanged(state: Int) {
            // The scroll state has no index, so it passes through unchanged.
            delegate.onPageScrollStateChanged(state)
        }
    }

    /**
     * ViewPager calls this adapter with raw positions, and each method flips them to logical ones
     * before the wrapped adapter sees them.
     */
    private inner class RtlPagerAdapter(adapter: PagerAdapter) : PagerAdapterWrapper(adapter) {

        override fun setPrimaryItem(container: View, position: Int, `object`: Any) {
            var rtlPosition = position
            if (isRtl) {
                rtlPosition = adapter.count - rtlPosition - 1
            }
            super.setPrimaryItem(container, rtlPosition, `object`)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            var rtlPosition = position
            if (isRtl) {
                rtlPosition = adapter.count - rtlPosition - 1
            }
            super.setPrimaryItem(container, rtlPosition, `object`)
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            var rtlPosition = position
            if (isRtl) {
                rtlPosition = adapter.count - rtlPosition - 1
            }
            super.destroyItem(container, rtlPosition, `object`)
        }

        override fun destroyItem(container: View, position: Int, `object`: Any) {
            var rtlPosition = position
            if (isRtl) {
                rtlPosition = adapter.count - rtlPosition - 1
            }
            super.destroyItem(container, rtlPosition, `object`)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var rtlPosition = position
            if (isRtl) {
                rtlPosition = adapter.count - rtlPosition - 1
            }
            return super.instantiateItem(container, rtlPosition)
        }

        override fun instantiateItem(container: View, position: Int): Any {
            var rtlPosition = position
            if (isRtl) {
                rtlPosition = adapter.count - rtlPosition - 1
            }
            return super.instantiateItem(container, rtlPosition)
        }

        override fun getItemPosition(obj: Any): Int {
            var position = super.getItemPosition(obj)
            if (isRtl) {
                // The wrapped adapter answers with logical positions, which are mirrored back to
                // raw. In RTL, POSITION_UNCHANGED also becomes POSITION_NONE, so after a direction
                // change every page is re-placed instead of keeping a stale raw slot.
                position = if (position != PagerAdapter.POSITION_UNCHANGED &&
                        position != PagerAdapter.POSITION_NONE)
                    adapter.count - position - 1
                else
                    PagerAdapter.POSITION_NONE
            }
            return position
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return super.getPageTitle(if (isRtl) adapter.count - position - 1 else position)
        }

        override fun getPageWidth(position: Int): Float {
            // ViewPager asks widths by raw position, so a narrow logical page stays narrow at its
            // mirrored slot.
            return super.getPageWidth(if (isRtl) adapter.count - position - 1 else position)
        }
    }

    /**
     * Carries ViewPager's own state plus the direction, so restoring the state brings back the
     * mirroring that matches the saved raw position.
     */
    class SavedState : KParcelable {

        val viewPagerState: Parcelable
        val rtlDirection: Int

        constructor(viewPagerSavedState: Parcelable, rtlDirection: Int) {
            this.viewPagerState = viewPagerSavedState
            this.rtlDirection = rtlDirection
        }

        private constructor(parcel: Parcel, loader: ClassLoader?) {
            // Reads fields in the order writeToParcel writes them: nested state first, then the
            // int. Without a loader it falls back to this class's loader.
            this.viewPagerState = parcel.readParcelable(loader ?: javaClass.classLoader)
            this.rtlDirection = parcel.readInt()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(viewPagerState, flags)
            dest.writeInt(rtlDirection)
        }

        companion object {
            @JvmField val CREATOR: Parcelable.ClassLoaderCreator<SavedState> = SavedStateCreator()
        }

        private class SavedStateCreator : Parcelable.ClassLoaderCreator<SavedState> {
            override fun createFromParcel(source: Parcel, loader: ClassLoader?): SavedState = SavedState(source, loader)

            override fun createFromParcel(source: Parcel): SavedState = SavedState(source, null)

            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }
    }

    // Without a height limit, the pager takes the height of its tallest child
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var adjustedHeightMeasureSpec = heightMeasureSpec
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            var maxHeight = 0
            // Each child is measured with unlimited height, and the pager then takes the largest
            // result exactly. Example: children of 300 and 450 px give 450 EXACTLY. With no
            // children the height is 0, and padding is not added.
            for (i in 0 until childCount) {
                val currentChild = getChildAt(i)
                currentChild.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                val currentChildHeight = currentChild.measuredHeight
                if (currentChildHeight > maxHeight) {
                    maxHeight = currentChildHeight
                }
            }
            adjustedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, adjustedHeightMeasureSpec)
    }

    final override fun smoothScrollTo(destX: Int, destY: Int, velocity: Int) {
        var adjustedVelocity = velocity
        // Only a zero velocity is replaced; any other value passes through unchanged.
        if (Math.abs(adjustedVelocity) <= 0) {
            // Velocity chosen so that a full page scroll lasts about transitionDuration
            val pageHalfWidth = ((measuredWidth - paddingLeft - paddingRight) / 2).toFloat()
            // The result grows with the inner half width and falls as transitionDuration grows;
            // doubling transitionDuration roughly halves the velocity.
            adjustedVelocity = ((pageHalfWidth + Math.sin(0.2356194704771042).toFloat() * pageHalfWidth) * 4000f / transitionDuration).roundToInt()
        }
        super.smoothScrollTo(destX, destY, adjustedVelocity)
    }
}
