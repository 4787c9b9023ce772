/*
 * Shared click listener that dismisses SupercellId on any tap; instance is reused everywhere.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId

internal class CloseClickListener : View.OnClickListener {
    companion object {
        val instance = CloseClickListener()
    }

    override fun onClick(v: View?) = SupercellId.dismiss()
}
