/*
 * FrameLayout whose touch interception can be decided by an assignable callback that receives the
 * layout and each event.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class TouchInterceptingFrameLayout : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    var touchInterceptor: ((TouchInterceptingFrameLayout, MotionEvent) -> Boolean)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Parsed as (callback result ?: false) || super. A true from the callback intercepts
        // without calling super. A false or a null callback leaves the decision to FrameLayout.
        return touchInterceptor?.invoke(this, ev) ?: false || super.onInterceptTouchEvent(ev)
    }

}
