/*
 * Dispatches a friends fetch result to the fragment: a Left value shows the friends and a Right
 * value shows the normalized error.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError

internal class ProfileResultHandler(private val fragment: FriendsFragment) :
    (Either<IdFriends, NormalizedError>?) -> Unit {

  override fun invoke(either: Either<IdFriends, NormalizedError>?) {
    // A null result matches neither branch and triggers reloadFriends.
    when (either) {
      is Either.Left ->
        fragment.showFriends(either.value)

      is Either.Right ->
        fragment.showNormalizedError(either.value)

      else ->
        fragment.reloadFriends()
    }
  }

}
