/*
 * An Observable that marks itself changed before each notifyObservers call, so that every call
 * reaches the observers.
 */
package com.sellerex.id.ui.onboarding

import java.util.Observable

class ChangeSignal : Observable() {
    public override fun notifyObservers() {
        setChanged()
        super.notifyObservers()
    }
}
