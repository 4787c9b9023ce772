/*
 * Forwards an exception to the main activity's error display, and is skipped when no activity is
 * returned.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.ui.UiUtils

internal class ProfileErrorHandler(
  private val fragment: FriendsFragment
) : ((Exception) -> Unit) {

  override fun invoke(e: Exception) {
     UiUtils.toMainActivity(fragment)?.showError(e)
  }

}
