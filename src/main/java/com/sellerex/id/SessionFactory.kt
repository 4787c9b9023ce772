/*
 * Builds a Session from the weakly held context, the delegate's configuration or
 * IdConfiguration.NONE, and any stored current account; with no live context it throws
 * IllegalStateException.
 */
package com.sellerex.id

import com.sellerex.id.util.Session

internal object SessionFactory : Function0<Session> {
  override fun invoke(): Session = Session(
    context = SupercellId.weakContext?.get() ?: throw IllegalStateException("No context available"),
    config = SupercellId.delegate?.getConfig() ?: IdConfiguration.NONE,
    account = SupercellId.externalAccountStorage?.getCurrentAccount(),
  )
}
