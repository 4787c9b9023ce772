/*
 * Wraps RtlViewPager so the user cannot change pages: every key and touch event is refused, so
 * setCurrentItem is the only way to move between them. The vertical flag is read from
 * android:orientation when the view is built. When it is set, it installs a transformer that
 * cancels each page's horizontal slide and moves the page vertically instead. It also reports the
 * pager's horizontal scrollability as vertical.
 */
package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

import androidx.core.view.ViewCompat

import com.sellerex.id.R

/**
 * A pager that ignores keys and touches, so pages change only through setCurrentItem. With
 * android:orientation="vertical" its pages follow each other vertically.
 */
class FlowPager : RtlViewPager {

    /**
     * The setter acts only on a real change, and the default is false, so setting false during
     * construction leaves the transformer and over-scroll mode unchanged.
     */
    var vertical = false
        set(value) {
            if (field != value) {
                field = value
                if (value) {
                    setPageTransformer(true, VerticalPageTransformer())
                    overScrollMode = View.OVER_SCROLL_NEVER
                } else{
                    setPageTransformer(false, null)
                    overScrollMode = View.OVER_SCROLL_ALWAYS
                }
            }
        }

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : this(context, attrs, defStyle, 0)

    private constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int)
            : super(context, attrs) {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.FlowPager, defStyle, defStyleRes)
        try {
            // An android:orientation value of 1 means vertical; any other value, including a
            // missing attribute, keeps horizontal paging.
            vertical = 1 == array.getInteger(R.styleable.FlowPager_android_orientation, 0)
        } finally {
            array.recycle()
        }
    }

    final override fun canScrollHorizontally(direction: Int): Boolean
        = if (vertical) false else super.canScrollHorizontally(direction)

    // In vertical mode the pages still scroll horizontally internally
    final override fun canScrollVertically(direction: Int): Boolean
        = if (vertical) super.canScrollHorizontally(direction) else super.canScrollVertically(direction)

    final override fun executeKeyEvent(event: KeyEvent): Boolean = false

    final override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

    /**
     * Returning false from both touch hooks means swipes are neither taken from children nor
     * handled here.
     */
    final override fun onTouchEvent(event: MotionEvent?): Boolean = false

    // Cancels the horizontal movement and shifts pages vertically, hiding the off-screen ones
    private class VerticalPageTransformer : ViewPager.PageTransformer {

        override fun transformPage(page: View, position: Float) {
            val pageWidth = page.width
            val pageHeight = page.height

            when {
                // Pages one full page or more away are only made invisible and keep their last
                // translation.
                position <= -1f -> page.alpha = 0f
                position < 1f -> {
                    page.alpha = 1f
                    // Cancels the slide: at position 0.5 with width 1000 the page sits 500 px
                    // right, and translationX -500 brings it back to x 0.
                    page.translationX = pageWidth * -position
                    // The same 0.5 gives half a page height downward, or upward when the page is
                    // laid out right to left.
                    page.translationY = position * pageHeight * (if (View.LAYOUT_DIRECTION_RTL == ViewCompat.getLayoutDirection(page)) -1 else 1)
                }
                else -> page.alpha = 0f
            }
        }
    }
}
