/*
 * Implements a checkable image button whose state is one Boolean, shown by a checkmark image and
 * by the state_checked drawable state. Every change goes through updateCheckedState. It swaps the
 * image, refreshes the drawable state and, when asked, calls the listener and sends an
 * accessibility event. Clicks and setChecked animate and notify, while construction and state
 * restore stay quiet. Backgrounds are wrapped in PaddedDrawable when set and unwrapped when read.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Checkable
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.view.ViewCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.sellerex.id.R
import com.sellerex.id.util.ViewUtils

class Checkbox @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = androidx.appcompat.R.attr.imageButtonStyle)
    : AppCompatImageButton(context, attrs, defStyleAttr), Checkable {

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }

    private var checked = false
    private var checkedChangeListener: ((checked: Boolean) -> Unit)? = null

    init {
        ViewCompat.setAccessibilityDelegate(this, CheckboxAccessibilityDelegate(this))
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setBackgroundResource(R.color.gray95)
        // Runs with animate and notify off, so building the view shows the static image for the
        // current flag and fires no listener or accessibility event.
        updateCheckedState(isChecked, animate = false, notify = false)

        ViewUtils.setupBackgroundInnerShadow(
                this,
                highlightY = 0f, lowlightY = 1f, lowlightHeight = 1f,
                shadowSize = 0.1f, blur = 8f
        )
    }

    /**
     * Each background set here is stored inside a PaddedDrawable built from the view's padding at
     * the time of the call. getBackground unwraps it, so callers get back the drawable they passed
     * in.
     */
    override fun setBackgroundDrawable(background: Drawable?) {
        super.setBackgroundDrawable(
                PaddedDrawable(
                        background,
                        paddingLeft, paddingTop, paddingRight, paddingBottom
                )
        )
    }

    override fun getBackground(): Drawable {
        val background = super.getBackground()
        return (background as? PaddedDrawable)?.drawable ?: background
    }

    override fun setChecked(checked: Boolean) {
        setCheckedState(checked, animate = true, notify = true)
    }

    /**
     * Does nothing when the flag already matches, so repeated calls neither restart the animation
     * nor notify twice.
     */
    fun setCheckedState(@Suppress("NAME_SHADOWING") checked: Boolean, animate: Boolean, notify: Boolean) {
        if (this.checked != checked)
            updateCheckedState(checked, animate, notify)
    }

    private fun updateCheckedState(checked: Boolean, animate: Boolean, notify: Boolean) {
        this.checked = checked

        if (animate) {
            // Animated changes load a fresh drawable for the direction of the change and start it.
            // If creation yields null, the image is cleared and nothing starts.
            val animatedCheckmark = AnimatedVectorDrawableCompat.create(
                    context,
                    if (checked) R.drawable.checkmark_check else R.drawable.checkmark_uncheck
            )
            setImageDrawable(animatedCheckmark)
            animatedCheckmark?.start()
        } else {
            if (isChecked)
                setImageResource(R.drawable.checkmark)
            else
                setImageDrawable(null)
        }

        // Makes onCreateDrawableState run again, which adds or drops state_checked.
        refreshDrawableState()

        if (notify) {
            checkedChangeListener?.invoke(checked)
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
        }
    }

    override fun isChecked() = checked

    override fun toggle() {
        isChecked = !checked
    }

    override fun performClick(): Boolean {
        // The state flips before super.performClick, so click listeners already see the new value.
        toggle()
        return super.performClick()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        return if (checked)
            // Extra space is reserved for state_checked so mergeDrawableStates has room to append
            // it.
            View.mergeDrawableStates(super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.size), CHECKED_STATE_SET)
        else
            super.onCreateDrawableState(extraSpace)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putBoolean("checked", checked)
        bundle.putParcelable("super_state", super.onSaveInstanceState())
        return bundle
    }

    override fun onRestoreInstanceState(parcelable: Parcelable) {
        // Expects the Bundle built by onSaveInstanceState. The flag is restored quietly, with no
        // animation and no notification.
        val bundle = parcelable as Bundle
        updateCheckedState(bundle.getBoolean("checked"), animate = false, notify = false)
        super.onRestoreInstanceState(bundle.getParcelable("super_state"))
    }

    fun setOnCheckedChangeListener(checkedChangeListener: ((checked: Boolean) -> Unit)?) {
        this.checkedChangeListener = checkedChangeListener
    }

}
