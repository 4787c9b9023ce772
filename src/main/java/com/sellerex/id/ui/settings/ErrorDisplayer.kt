/*
 * Stateless handler that passes an exception to the main activity's showError;
 * NicknameDialogCallback uses it for failed nickname updates.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.ui.MainActivity

internal object ErrorDisplayer : Function2<MainActivity, Exception, Unit> {
    override fun invoke(activity: MainActivity, e: Exception) {
        activity.showError(e)
    }
}
