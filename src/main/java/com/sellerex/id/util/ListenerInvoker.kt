/*
 * Wraps a listener as a no-argument function that hands it the registry's current value.
 */
package com.sellerex.id.util

internal class ListenerInvoker<T>(private val registry: ObservableValue<T>, private val listener: Function1<T?, Unit>) : Function0<Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        listener(registry.value)
    }
}
