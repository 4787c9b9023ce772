/*
 * Hooks view inflation through ViewPump. After normal inflation, it reads the app's custom View
 * attributes and applies inset padding, press feedback, sound settings, and drop and inner shadows
 * to the new view. A null view passes through unchanged.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.shadow.ShadowDrawable
import com.sellerex.id.shadow.addDropShadow
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

class ViewAttributesInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // proceed runs the rest of the chain first, so the view exists before its attributes are
        // applied. The result is rebuilt around that same view object.
        val result = chain.proceed(chain.request())
        val view = applyViewAttrs(result.view, result.context, result.attrs)

        return result.toBuilder().view(view).build()
    }

    private fun applyViewAttrs(view: View?, context: Context, set: AttributeSet?): View? {
        var updatedView = view

        // With a zero default style attribute and resource, values come from the XML attributes
        // and the theme. A null set yields all the defaults.
        context.theme.obtainStyledAttributes(set, R.styleable.View, 0, 0).apply {
            try {
                val dropShadow = getBoolean(R.styleable.View_dropShadow, false)
                val dropShadowBlur = getDimension(R.styleable.View_dropShadowBlur, ShadowDrawable.defaultBlur())
                val dropShadowColor = getColor(R.styleable.View_dropShadowColor, 0x14000000)
                val dropShadowCornerRadius = getDimension(R.styleable.View_dropShadowCornerRadius, ShadowDrawable.defaultSpread())
                val dropShadowDY = getDimension(R.styleable.View_dropShadowDY, ShadowDrawable.defaultOffset())
                val innerShadow = getBoolean(R.styleable.View_innerShadow, false)
                val audioEffect = getInteger(R.styleable.View_audioEffect, -1)
                val animateOnPress = getInteger(R.styleable.View_animateOnPress, -1)
                val insetSystemWindow = getInteger(R.styleable.View_insetSystemWindow, 0)
                val forceInsetSystemWindow = getBoolean(R.styleable.View_forceInsetSystemWindow, false)
                val insetSystemWindowUsingParent = getResourceId(R.styleable.View_insetSystemWindowUsingParent, 0)

                // Inset handling is installed only for a nonzero insetSystemWindow. The force flag
                // and the parent id are passed along as read.
                if (insetSystemWindow != 0 && updatedView != null) {
                    updatedView.setPaddingInsetUpdater(insetSystemWindow, forceInsetSystemWindow, insetSystemWindowUsingParent)
                }

                // A value of -1 marks an absent attribute. Feedback is installed when either value
                // is present, and the missing one is passed as -1.
                if (animateOnPress >= 0 || audioEffect >= 0) {
                    if (updatedView != null) {
                        updatedView.setPressFeedback(animateOnPress, audioEffect)
                    }

                    // Built-in sound effects are switched off only when an audio effect is set,
                    // not for animation alone.
                    if (audioEffect >= 0 && updatedView != null) {
                        updatedView.isSoundEffectsEnabled = false
                    }
                }

                if (dropShadow) {
                    if (updatedView != null) {
                        updatedView.addDropShadow(dropShadowColor, dropShadowBlur, dropShadowDY, dropShadowCornerRadius)
                    }
                }

                if (innerShadow && updatedView != null) {
                    updatedView.setupBackgroundInnerShadow(0f, 1f, 1f, 0.1f, 8f)
                }
            } finally {
                // recycle runs in finally, so the typed array is returned even if a read or a
                // setup call throws.
                recycle()
            }
        }

        return updatedView
    }
}
