/*
 * A popup dialog showing a QR code image and a title, both taken from the "qrCodeUrl", "scid" and
 * "name" arguments. onViewCreated sets the title icon, text and colour, and starts loading the
 * image; QrCodeBitmapSetter fills it in later. The container springs in from 0.8 scale.
 * dismissWithAnimation runs the base dismissal, then shrinks the container to 0.7.
 * animationDuration serves as both the shrink time and the reported hide duration.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.SupercellIdFormatter
import com.sellerex.id.util.fetchCompoundDrawableStart
import com.sellerex.id.util.successUiWith
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import kotlin.math.roundToInt

open class QrCodeDialogFragment : PopupDialogFragment() {

    /**
     * Used both as getHideDuration's value and as the shrink duration, so the two stay equal.
     */
    private val animationDuration: Long = 70

    private val dismissOnClick = true

    final override fun getHideDuration(): Long {
        return animationDuration
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr_code_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (dismissOnClick) {
            // Clicking anywhere on the root view dismisses the dialog.
            view.setOnClickListener(QrCodeDismissClickListener(this))
        }

        val qrCodeUrl = arguments?.getString("qrCodeUrl")
        val scid = arguments?.getString("scid")
        val name = arguments?.getString("name")

        this.view?.findViewById<WidthAdjustingMultilineTextView>(R.id.qr_code_title)?.let {
            // Icon bounds are 25x23 dp converted to pixels. With dpPx 2 this gives 50x46.
            it.fetchCompoundDrawableStart("AccountIcon.png", Rect(0, 0, (25 * DensityHolder.dpPx).roundToInt(), (23 * DensityHolder.dpPx).roundToInt()))
        }

        this.view?.findViewById<WidthAdjustingMultilineTextView>(R.id.qr_code_title)?.let {
            // name takes precedence. Without it the scid's short code is shown, and if both are
            // null the text is null.
            it.text = name ?: scid?.let { scid -> SupercellIdFormatter.toShortCode(scid) }
        }
        this.view?.findViewById<WidthAdjustingMultilineTextView>(R.id.qr_code_title)?.let {
            // Gray marks the short-code fallback; black marks a real name.
            it.setTextColor(ContextCompat.getColor(view.context, if (name == null) R.color.gray40 else R.color.black))
        }

        qrCodeUrl?.let {
            // Nothing loads when the URL is missing or load returns null. The bitmap reaches the
            // view through QrCodeBitmapSetter.
            NetworkUtil.load(it)?.successUiWith(this, QrCodeBitmapSetter)
        }

        val container = this.requireView().findViewById<FrameLayout>(R.id.dialogContainer)

        // Starting below 1 lets the springs grow the container to full size.
        container.scaleX = 0.8f
        container.scaleY = 0.8f

        SpringAnimation(container, DynamicAnimation.SCALE_X, 1f).apply {
            // A damping ratio below 1 makes the scale overshoot 1 and bounce before settling.
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }

        SpringAnimation(container, DynamicAnimation.SCALE_Y, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }
    }

    final override fun dismissWithAnimation() {
        super.dismissWithAnimation()

        // Runs after the base dismissal. If the view is already gone, the shrink is skipped.
        this.view?.findViewById<FrameLayout>(R.id.dialogContainer)?.animate()?.apply {
            duration = animationDuration
            interpolator = Interpolators.easeOut
            scaleX(0.7f)
            scaleY(0.7f)
            start()
        }
    }

    companion object {
    }
}
