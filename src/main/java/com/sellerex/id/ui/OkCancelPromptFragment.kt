/*
 * Two-button prompt dialog. Its builder writes the keys into the fragment arguments for
 * ConfirmDialogFragment to use, and the caller then sets callback. The cancel and OK listeners
 * disable their button, report NEGATIVE or POSITIVE through callback, and dismiss with animation.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

class OkCancelPromptFragment : ConfirmDialogFragment() {

    /**
     * Lives only on this instance and is not stored in the arguments. If it is null, taps still
     * dismiss the dialog.
     */
    var callback: ((OkCancelPromptFragment, DialogButton) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These listeners are attached after the superclass has set up the view.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener(CancelClickListener(this))
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener(PositiveClickListener(this))
    }

    /**
     * Collects the localization keys and writes them into the arguments of a new
     * OkCancelPromptFragment.
     */
    class OkCancelPromptBuilder(private val titleKey: String, private val okButtonKey: String, private val cancelButtonKey: String) {
        private var textKey: String? = null
        private var titleReplacement: Pair<String, String>? = null
        private var textReplacement: Pair<String, String>? = null

        fun build(): OkCancelPromptFragment {
            val fragment = OkCancelPromptFragment()

            // Reuses any existing arguments, otherwise starts a new Bundle, so entries already
            // present are kept.
            val args = fragment.arguments ?: Bundle()
            args.putString("titleKey", titleKey)
            args.putString("textKey", textKey)
            args.putString("okButtonKey", okButtonKey)
            args.putString("cancelButtonKey", cancelButtonKey)
            // A replacement pair is stored as a two-item list, first then second, for example
            // ("name", "Ann") becomes ["name", "Ann"]. If no pair is set, null is stored.
            args.putStringArrayList("titleStringKey", titleReplacement?.let { arrayListOf(it.first, it.second) })
            args.putStringArrayList("textStringKey", textReplacement?.let { arrayListOf(it.first, it.second) })

            fragment.arguments = args

            return fragment
        }
    }
}
