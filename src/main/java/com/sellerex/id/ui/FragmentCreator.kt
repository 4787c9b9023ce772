/*
 * Creates the body fragment for entry through backStack and adds it to the body container of the
 * given transaction, tagged with entry.bodyFragmentName. It then returns the fragment. invoke only
 * adds to the transaction and never commits it. The body is found later through that tag, as
 * PanelExitAnimation does.
 */
package com.sellerex.id.ui

import androidx.fragment.app.FragmentTransaction
import com.sellerex.id.R
import kotlinx.coroutines.Job

internal class FragmentCreator(
        private val transaction: FragmentTransaction,
        private val backStack: BackStack,
        private val entries: List<BackStack.Entry?>,
        private val oldEntries: List<BackStack.Entry>,
        private val entry: BackStack.Entry,
        private val previousEntry: BackStack.Entry,
        private val animate: Boolean,
        job: Job?,
        private val keepHistory: Boolean,
        private val replaceTop: Boolean,
        private val ids: Set<String>,
        private val animateIn: Boolean,
        private val force: Boolean) : () -> Any? {
    // The passed job is not kept.
    val job: Job? = null

    override fun invoke(): Any {
        val fragment = backStack.createBodyFragment(entry)
        transaction.add(R.id.body, fragment, entry.bodyFragmentName)
        return fragment
    }
}
