package com.sellerex.id.ui.profile

import com.sellerex.id.ui.UiUtils

internal class ProfileErrorHandler(
  private val profile: FriendsFragment
) : ((Exception) -> Unit) {

  override fun invoke(e: Exception) {
     UiUtils.toMainActivity(profile)?.showError(e)
  }

}
