/*
 * Shared click listener whose every tap, whatever the view, dismisses SupercellId; instance is
 * reused.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId

internal class DismissClickListener : View.OnClickListener {
    companion object {
        val instance = DismissClickListener()
    }

    override fun onClick(v: View?) = SupercellId.dismiss()
}
