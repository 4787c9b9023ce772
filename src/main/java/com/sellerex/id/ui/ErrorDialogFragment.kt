/*
 * Shows a NormalizedError as a popup dialog. newInstance stores the error in the arguments under
 * "error", and onViewCreated reads it back, localizes the title, text and OK button, then springs
 * the container in from 80% scale. Tapping OK disables the button and dismisses with animation,
 * and onDismiss then notifies the listeners held by the main activity.
 */
package com.sellerex.id.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.addArgument
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ErrorDialogFragment : PopupDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_error_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If there are no arguments or no "error" entry, this is null and the texts are not
        // localized, but the OK listener and the entry animation are still set up.
        val error = arguments?.getParcelable<NormalizedError>("error")

        error?.let { err ->
            TextLocalizer.localize(view.findViewById(R.id.errorTitleTextView), err.title)

            // The optional pair becomes the only text replacement. When it is null, no
            // replacement is passed.
            val replacements = err.pair?.let { arrayOf(it) } ?: arrayOf()
            TextLocalizer.localize(view.findViewById(R.id.errorTextTextView), err.text, *replacements)

            val okButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)
            // A null or blank button falls back to the generic button key.
            TextLocalizer.localize(okButton, err.button.takeIf { !it.isNullOrBlank() } ?: "api_error_generic_btn")
        }


        view.findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)
                .setOnClickListener(ErrorOkClickListener(this))

        view.findViewById<LinearLayout>(R.id.errorContainer).apply {
            // Starting below full size gives the springs something to animate, so the dialog
            // visibly grows toward 1.0.
            scaleX = 0.8f
            scaleY = 0.8f

            // Springs the container's scale back to full size on both axes
            SpringAnimation(this, DynamicAnimation.SCALE_X, 1.0f).apply {
                // A damping ratio under 1 lets the scale overshoot past 1.0 and settle back, which
                // gives a bounce instead of a plain ease-in.
                spring.dampingRatio = 0.30f
                spring.stiffness = 400f
            }.start()

            SpringAnimation(this, DynamicAnimation.SCALE_Y, 1.0f).apply {
                spring.dampingRatio = 0.30f
                spring.stiffness = 400f
            }.start()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The base dismissal runs first, and only then are the listeners notified.
        super.onDismiss(dialog)

        // If toMainActivity returns null, the dismissal goes unreported.
        this.toMainActivity()?.let {
            // Every listener registered with the activity is told.
            it.listeners.forEach { (key, _) ->
                key.onDismissed(this)
            }
        }
    }

    companion object ErrorDialogCompanion {
        /**
         * Uses the same "error" key that onViewCreated reads back.
         */
        fun newInstance(error: NormalizedError): ErrorDialogFragment {
            return ErrorDialogFragment().addArgument("error", error)
        }
    }
}
