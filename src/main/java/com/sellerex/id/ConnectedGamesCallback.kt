/*
 * Turns each connected system in the fetched info into a game for the delegate, but only while the
 * current account's token still equals the one stored here.
 */
package com.sellerex.id

import com.sellerex.id.model.IdInfo

class ConnectedGamesCallback(private val scidToken: String) : (IdInfo) -> Unit {
  override fun invoke(info: IdInfo) {
    if (scidToken == SupercellId.sharedServices.account?.scidToken) {
      SupercellId.delegate?.connectedGames(
        info.connectedSystems.map { IdConnectedGame(it) }.toTypedArray()
      )
    }
  }
}
