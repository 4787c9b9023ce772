package com.sellerex.id.util

internal class ListenerInvoker(private val registry: ObservableValue<*>, private val listener: Function1<Any?, Unit>) : Function0<Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Reads the value at call time, not when this invoker was built.
        listener(registry.value)
    }
}
