/*
 * Reports a failed connected-games request to the delegate only when the current account's token
 * still equals the stored one.
 */
package com.sellerex.id

class ConnectedGamesFailedCallback(private val scidToken: String) : (Exception) -> Unit {
  override fun invoke(exception: Exception) {
    if (scidToken == SupercellId.sharedServices.account?.scidToken) {
      SupercellId.delegate?.connectedGamesFailed()
    }
  }
}
