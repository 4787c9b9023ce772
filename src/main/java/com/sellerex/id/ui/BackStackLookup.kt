/*
 * Helpers for the fragment back stack: they rebuild a BackStack from a saved bundle, play a
 * fragment's entry animation and read the entry stored in a fragment's arguments. Entries are kept
 * as Parcelables, under "backstack" in the saved bundle and under "backStackEntry" in fragment
 * arguments.
 */
package com.sellerex.id.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Reads back stacks and entries out of the bundles MainActivity and BackStack write.
 */
internal object BackStackLookup {
    /**
     * The stack saved under "backstack", or null when none was saved.
     */
    fun restore(bundle: Bundle, mainActivity: MainActivity, fragmentManager: FragmentManager,
                animateChangeCallback: () -> Unit): BackStack? {
        val entries = bundle.getParcelableArrayList<BackStack.Entry>("backstack")
        // An empty saved list is treated like a missing one, so a BackStack is never rebuilt
        // without entries.
        if (entries.isNullOrEmpty()) {
            return null
        }
        return BackStack(mainActivity, fragmentManager, animateChangeCallback, *entries.toTypedArray())
    }

    /**
     * Plays the entry animation of a fragment the stack shows.
     */
    fun runEntry(fragment: Fragment, animation: BaseFragment.AnimationIn, navigationFromMain: Boolean) {
        (fragment as? BaseFragment)?.animateIn(animation, navigationFromMain)
    }

    /**
     * The entry a fragment of the stack was made for, when it is a T.
     */
    inline fun <reified T : BackStack.Entry> run(fragment: Fragment): T? {
        // The safe cast gives null both when no entry is stored and when the stored entry is
        // another Entry type.
        return fragment.arguments?.getParcelable<BackStack.Entry>("backStackEntry") as? T
    }
}
