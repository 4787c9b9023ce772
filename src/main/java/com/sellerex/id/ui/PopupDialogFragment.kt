/*
 * DialogFragment base for popups. onCreate sets a theme with no title, dismissWithAnimation fades
 * the view out and then dismisses, and onDismiss reports to dismissListener. The dismissing flag
 * is set once and never reset, so an instance animates out at most once.
 */
package com.sellerex.id.ui

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators

/**
 * Full-window popup whose layout draws its own dimmer and dialog box. MainActivity shows it with
 * show(transaction, tag); dismissListener hears when it is gone.
 */
open class PopupDialogFragment : DialogFragment() {
    var dismissListener: ((PopupDialogFragment) -> Unit)? = null

    private var dismissing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SupercellIdInfoDialogTheme)
    }

    /**
     * How long the fade-out of dismissWithAnimation takes, in ms.
     */
    open fun getHideDuration(): Long = 175L

    /**
     * Fades the whole popup out and then dismisses it. Repeated calls while it fades are ignored.
     * Subclasses add their own animation of the dialog box after calling this.
     */
    open fun dismissWithAnimation() {
        if (dismissing) return
        dismissing = true
        val view = view
        // With no view there is nothing to fade, so the popup closes at once.
        if (view == null) {
            dismissAllowingStateLoss()
            return
        }
        // The end action checks isAdded because the fragment may have been removed while the fade
        // ran. Allowing state loss lets it close even after the state was saved.
        view.animate()
                .setDuration(getHideDuration())
                .setInterpolator(Interpolators.easeOut)
                .alpha(0f)
                .withEndAction { if (isAdded) dismissAllowingStateLoss() }
                .start()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal, animated or not, after the superclass has handled it.
        dismissListener?.invoke(this)
    }
}
