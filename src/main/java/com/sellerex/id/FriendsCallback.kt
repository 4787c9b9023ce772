/*
 * Hands the friend list to the delegate as an array, only if the account token is unchanged.
 */
package com.sellerex.id

class FriendsCallback(private val scidToken: String) : (List<IdFriend>) -> Unit {
  override fun invoke(it: List<IdFriend>) {
    if (scidToken == SupercellId.sharedServices.account?.scidToken) {
      SupercellId.delegate?.friends(it.toTypedArray())
    }
  }
}
