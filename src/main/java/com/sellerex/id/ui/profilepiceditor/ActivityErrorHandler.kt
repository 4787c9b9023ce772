/*
 * Two-argument callback that passes an exception to the given main activity's showError.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.ui.MainActivity

internal object ActivityErrorHandler : Function2<MainActivity, Exception, Unit>
{
    override fun invoke(activity: MainActivity, exception: Exception) {
        activity.showError(exception)
    }
}
