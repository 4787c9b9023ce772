/*
 * Holds a value that changes only through dispatchAction, which applies a CacheUpdate to the
 * current value and then notifies listeners. There are two registries. Entries in listeners are
 * called synchronously inside the lock right after the update, while weakListeners are passed to
 * WeakListenerNotifier through runAsync. Both maps key weak references to the callbacks, so a
 * callback with no other reference can be collected. addListener registers into weakListeners and
 * also schedules a ListenerInvoker for the new callback.
 */
package com.sellerex.id.util

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal abstract class ObservableValue<T> {

    var value: T? = null

    val listeners = ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>()
    val weakListeners = ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>()

    private val name = this.toString()

    fun addListener(listener: (T?) -> Unit) {
        runAsync(ListenerInvoker(this, listener))
        synchronized(weakListeners) {
            weakListeners[WeakReference(listener)] = 0
        }
    }

    /**
     * Matches by equality with the still-live referent and removes at most one entry from each
     * map; a collected callback can no longer be matched.
     */
    fun removeListener(listener: (T?) -> Unit) {
        synchronized(listeners) {
            val iterator = listeners.entries.iterator()
            while (iterator.hasNext()) {
                val listenerRef = iterator.next().key.get()
                if (listenerRef == listener) {
                    iterator.remove()
                    break
                }
            }
        }
        synchronized(weakListeners) {
            val iterator = weakListeners.entries.iterator()
            while (iterator.hasNext()) {
                val listenerRef = iterator.next().key.get()
                if (listenerRef == listener) {
                    iterator.remove()
                    break
                }
            }
        }
    }

    fun dispatchAction(actionObject: CacheUpdate<T>) {
        synchronized(listeners) {
            // Updating under the listeners lock makes concurrent dispatches apply one after
            // another, so each synchronous listener receives the value its own dispatch produced.
            value = actionObject.apply(value)
            val iterator = listeners.entries.iterator()
            while (iterator.hasNext()) {
                val listener = iterator.next().key.get()
                if (listener != null) {
                    listener.invoke(value)
                } else {
                    // A cleared reference means the callback was collected, so its entry is pruned
                    // during the same pass.
                    iterator.remove()
                }
            }
        }

        // Weak listeners are scheduled only after the lock is released.
        runAsync(WeakListenerNotifier(this))
    }
}
