/*
 * Builds an OK and Cancel prompt through OkCancelPromptBuilder, then adds the description key to
 * the prompt's arguments. A single shared Builder instance is exposed as builder.
 */
package com.sellerex.id.ui

/**
 * Makes the prompts that ask before an action. The caller sets the callback, which gets the
 * tapped DialogButton.
 */
object DialogFactory {
    val builder = Builder()

    class Builder {
        /**
         * Every argument is a text key: the heading, the description and the two button labels.
         */
        fun createConfirmDialog(titleKey: String, textKey: String, okButtonKey: String, cancelButtonKey: String): OkCancelPromptFragment {
            return OkCancelPromptFragment.OkCancelPromptBuilder(titleKey, okButtonKey, cancelButtonKey).build().apply {
                requireArguments().putString("textKey", textKey)
            }
        }
    }
}
