/*
 * SwitchCompat with a switch_thumb thumb and a track that fades over 250 ms between two
 * ShadowDrawableCache shadows: accent_green when checked and gray95 otherwise. The constructor
 * registers a SwitchCheckedChangeListener directly with the base class. The public
 * setOnCheckedChangeListener only stores the caller's listener for getCheckedChangeListener, so
 * the base class keeps the internal one. After each measure, the measured width is written into
 * SwitchCompat's private switch width field.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.shadow.ShadowDrawableCache
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.ViewUtils

class Switch : SwitchCompat {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, androidx.appcompat.R.attr.switchStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val grayStrokeColor = ContextCompat.getColor(context, R.color.gray95)
        val accentGreen = ContextCompat.getColor(context, R.color.accent_green)

        setLayerType(ViewUtils.getInnerShadowLayerType(this), null)
        // The default background is removed, so only the track and thumb drawables are drawn.
        ViewCompat.setBackground(this, null)

        thumbDrawable = ContextCompat.getDrawable(context, R.drawable.switch_thumb)
        // A StateListDrawable uses the first state that matches. The checked state must therefore
        // be added before the empty catch-all set, or the checked shadow would never show.
        val drawable = StateListDrawable().apply {
            setEnterFadeDuration(250)
            setExitFadeDuration(250)

            // Sizes are dp values multiplied by DensityHolder.dpPx. With dpPx of 2, for example,
            // the offset is 2 px and the corner radius is 32 px.
            val checkedShadow = ShadowDrawableCache.createShadow(
                resources,
                accentGreen,
                dx = 0f * DensityHolder.dpPx,
                dy = 1f * DensityHolder.dpPx,
                radius = 1f * DensityHolder.dpPx,
                alpha = 0.1f,
                cornerRadius = 16f * DensityHolder.dpPx
            )
            addState(intArrayOf(android.R.attr.state_checked), checkedShadow)

            val uncheckedShadow = ShadowDrawableCache.createShadow(
                resources,
                grayStrokeColor,
                dx = 0f * DensityHolder.dpPx,
                dy = 1f * DensityHolder.dpPx,
                radius = 1f * DensityHolder.dpPx,
                alpha = 0.1f,
                cornerRadius = 16f * DensityHolder.dpPx
            )
            addState(intArrayOf(), uncheckedShadow)
        }

        trackDrawable = drawable

        // super is called directly because the override below only stores its argument, so calling
        // it here would register nothing with the base class.
        super.setOnCheckedChangeListener(SwitchCheckedChangeListener(this))
    }

    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * The listener is not passed to super, so the base class's listener stays the internal one.
     * Passing null only clears the stored value.
     */
    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        checkedChangeListener = listener
    }

    fun getCheckedChangeListener(): CompoundButton.OnCheckedChangeListener? {
        return checkedChangeListener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        try {
            // After every measure, SwitchCompat's private field mSwitchWidth is overwritten with the
            // measured width. If the field is missing or inaccessible, only a stack trace is
            // printed and the measurement stands.
            val field = SwitchCompat::class.java.getDeclaredField("mSwitchWidth").apply {
                isAccessible = true
            }
            field.setInt(this, measuredWidth)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
