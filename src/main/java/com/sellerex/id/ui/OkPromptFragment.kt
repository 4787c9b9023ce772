/*
 * Single-button prompt dialog. OkPromptBuilder writes the keys, the replacements and a destructive
 * flag into the arguments for ConfirmDialogFragment to use, and the caller sets callback
 * afterwards. The OK listener disables the button, calls callback and dismisses with animation.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

class OkPromptFragment : ConfirmDialogFragment() {

    /**
     * Kept only on this instance and not in the arguments. If it is null, tapping OK still
     * dismisses the dialog.
     */
    var callback: ((OkPromptFragment) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener(OkButtonClickListener(this))
    }

    /**
     * Fluent builder: each setter returns the builder, so calls can be chained before build.
     */
    class OkPromptBuilder(private val titleKey: String,
                          private val okButtonKey: String,
                          private val cancelButtonKey: String) {

        private var textKey: String? = null
        private var titleReplacement: Pair<String, String>? = null
        /**
         * Unlike the title replacement, this has no setter and is assigned directly on the
         * builder.
         */
        var textReplacement: Pair<String, String>? = null
        /**
         * Stored under "destructiveKey" for ConfirmDialogFragment to read. It defaults to false.
         */
        var destructive: Boolean = false

        fun setTextKey(textKey: String): OkPromptBuilder {
            this.textKey = textKey

            return this
        }

        fun setTitleReplacement(titleReplacement: Pair<String, String>): OkPromptBuilder {
            this.titleReplacement = titleReplacement

            return this
        }

        /**
         * Each call creates a new fragment, so one builder can produce several independent
         * prompts.
         */
        fun build(): OkPromptFragment {
            val fragment = OkPromptFragment()

            // Keeps any arguments the new fragment already has, otherwise starts a new Bundle.
            val args = fragment.arguments ?: Bundle()
            args.putString("titleKey", titleKey)
            args.putString("textKey", textKey)
            args.putString("okButtonKey", okButtonKey)
            args.putString("cancelButtonKey", cancelButtonKey)
            // A pair becomes a two-item list, first then second. A pair that was never set is
            // stored as null.
            args.putStringArrayList("titleStringKey", titleReplacement?.let { arrayListOf(it.first, it.second) })
            args.putStringArrayList("textStringKey", textReplacement?.let { arrayListOf(it.first, it.second) })
            args.putBoolean("destructiveKey", destructive)

            fragment.arguments = args

            return fragment
        }
    }
}
