/*
 * Shows any error through activity.showError, passing the shared DismissCallback instance along
 * with it.
 */
package com.sellerex.id.ui

internal class ErrorHandler : (MainActivity, Exception) -> Unit {
    companion object {
        val instance = ErrorHandler()
    }

    override fun invoke(activity: MainActivity, error: Exception) {
        activity.showError(error, DismissCallback.instance)
    }
}
