/*
 * Changes the list's top padding to the given offset while keeping its scroll position. It saves
 * the layout manager's state before the padding change and restores it afterwards.
 */
package com.sellerex.id.ui.onboarding

import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.util.setOriginalPaddingTop

class ScrollRestorer(private val recyclerView: RecyclerView, private val offset: Int) : Runnable {
        override fun run() {
            val state = recyclerView.layoutManager?.onSaveInstanceState()

            recyclerView.setOriginalPaddingTop(offset)
            recyclerView.layoutManager?.onRestoreInstanceState(state)
        }
    }
