package com.sellerex.id.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.sellerex.id.R
import kotlinx.coroutines.Job

internal class FragmentReplaceAction(
        private val transaction: FragmentTransaction,
        private val backStack: BackStack,
        private val entriesBefore: List<BackStack.Entry>,
        private val entriesAfter: List<BackStack.Entry>,
        private val entry: BackStack.Entry,
        private val previousEntry: BackStack.Entry?,
        private val animated: Boolean,
        @Suppress("UNUSED_PARAMETER") scope: Job?,
        private val allowAnimation: Boolean,
        private val popUpTo: Boolean,
        private val keys: Set<String>,
        private val clearBackStack: Boolean,
        private val singleTop: Boolean) : () -> Fragment {
    private val scope: Job? = null

    /**
     * Each call creates a new fragment for entry. It is passed with its navigation tag to
     * transaction for R.id.navigation, and the same instance is returned.
     */
    override fun invoke(): Fragment {
        val fragment = backStack.createFragment(entry)

        transaction.add(R.id.navigation, fragment, backStack.navigationTag(entry))

        return fragment
    }
}
