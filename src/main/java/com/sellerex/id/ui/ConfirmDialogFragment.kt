/*
 * Base class for OK and Cancel prompts. It inflates a shared layout, fills the title, the text and
 * both buttons from text keys in the arguments, and wires Cancel to close with an animation. What
 * OK does is left to subclasses.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.cache.TextLocalizer

/**
 * Prompt with a title, an optional text and OK and Cancel buttons, all given as text keys in the
 * arguments the builders of OkPromptFragment and OkCancelPromptFragment write. Cancel only
 * dismisses unless a subclass sets its own listener.
 */
abstract class ConfirmDialogFragment : PopupDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ok_cancel_prompt_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments act like an empty bundle, so every view is hidden rather than the
        // fragment failing.
        val args = arguments ?: Bundle()
        localize(view.findViewById(R.id.titleTextView), args.getString("titleKey"), args.getStringArrayList("titleStringKey"))
        localize(view.findViewById(R.id.textTextView), args.getString("textKey"), args.getStringArrayList("textStringKey"))
        // The buttons take no replacement, so their keys are localized as they are.
        localize(view.findViewById(R.id.okButton), args.getString("okButtonKey"), null)
        localize(view.findViewById(R.id.cancelButton), args.getString("cancelButtonKey"), null)
        view.findViewById<View>(R.id.cancelButton).setOnClickListener { dismissWithAnimation() }
    }

    /**
     * A view without a key is hidden. A replacement is stored as the list [name, value].
     */
    private fun localize(view: TextView, key: String?, replacement: List<String>?) {
        if (key == null) {
            view.visibility = View.GONE
            return
        }
        // A replacement list of any size other than 2 is ignored. For example, the list count, 3
        // becomes the single pair of count and 3.
        val pairs = listOfNotNull(replacement?.takeIf { it.size == 2 }?.let { it[0] to it[1] })
        TextLocalizer.localize(view, key, *pairs.toTypedArray())
    }
}
