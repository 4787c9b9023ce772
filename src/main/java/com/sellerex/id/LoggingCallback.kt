/*
 * Receives the true or false outcome of a localization download round.
 */
package com.sellerex.id

object LoggingCallback : (Boolean) -> Unit {
  override fun invoke(success: Boolean) {
    SupercellId.javaClass.name
  }
}
