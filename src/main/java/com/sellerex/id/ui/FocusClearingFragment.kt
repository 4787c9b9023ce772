package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

/**
 * Fragment that provides touch-to-dismiss focus behavior.
 * Clears focus and hides the keyboard when the root view is touched.
 */
abstract class FocusClearingFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as? ViewGroup)?.apply {
            // The root can take focus in touch mode ahead of its children, so posting a request
            // gives it focus instead of a child field.
            isFocusable = true
            isFocusableInTouchMode = true
            descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

            setOnTouchListener(TouchDismissListener(this@FocusClearingFragment))
            // Posted, so it runs after onViewCreated returns. A root that is not a ViewGroup gets
            // none of this setup.
            post(FocusRequester(this))
        }
    }

    /**
     * Empty by default. FlowPageChangeListener calls it for the page at the selected position.
     */
    open fun onDismissFocus() {
    }
}
