package com.sellerex.id.util

internal class WeakListenerNotifier(private val registry: ObservableValue<*>) : Function0<Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Iterating under the lock on the listener map keeps the removals below from clashing with
        // other holders of that lock.
        synchronized(registry.weakListeners) {
            registry.weakListeners.iterator().run {
            while (hasNext()) {

                // Listeners are held weakly; a null here means the listener was collected.
                val listener = next().key.get() as ((Any?) -> Unit)?
                if (listener != null) {

                    //this will notify listener only, if it is kept alive from outside of this class
                    listener(registry.value)
                } else {

                    //clean up all dead listeners
                    remove()
                }
            }
        }
        }
    }
}
