/*
 * Sends Google Analytics screen views, custom dimensions and events without blocking the caller.
 * Each call launches a coroutine on one shared single-thread dispatcher, so hits run one at a time
 * in launch order. The tracker is built lazily on first use under a lock on the companion. A
 * tracker already built for the same tracking id is reused across instances.
 */
package com.sellerex.id.analytics

import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class Analytics(private val context: Context, private val gaTrackingId: String, private val sampleAll: Boolean) {
    /**
     * The first access to the tracker happens on the dispatcher thread. A different tracking id
     * builds a new tracker, which then replaces the shared cached pair.
     */
    private val tracker: Tracker by lazy {
        synchronized(Analytics) {
            // Reuse the shared tracker only if it was created for the same tracking id
            cachedTracker?.takeIf { it.first == gaTrackingId }?.second ?: GoogleAnalytics.getInstance(context.applicationContext).newTracker(gaTrackingId).apply {
                setAnonymizeIp(true)
                // When sampleAll is false, the tracker keeps its default sample rate.
                if (sampleAll) {
                    setSampleRate(1.0)
                }
                cachedTracker = gaTrackingId to this
            }
        }
    }

    fun trackView(name: String) {
        GlobalScope.launch(dispatcher) {
            with (tracker) {
                setScreenName(name)
                send(HitBuilders.ScreenViewBuilder().build())
            }
        }
    }

    fun setDimension(index: Int, value: String) {
        GlobalScope.launch(dispatcher) {
            // The key is formed as "&cd" plus the index, so index 3 sets "&cd3". The value is
            // attached to later hits from this tracker.
            tracker["&cd$index"] = value
        }
    }

    fun trackEvent(category: String, action: String, eventLabel: String? = null, value: Long? = null, nonInteraction: Boolean = false) {
        GlobalScope.launch(dispatcher) {
            with(tracker) {
                send(HitBuilders.EventBuilder(category, action).apply {
                    eventLabel?.let { this.setLabel(it) }
                    value?.let { this.setValue(it) }
                    if (nonInteraction) {
                        // "&ni" set to "1" marks the event as non-interaction.
                        this["&ni"] = "1"
                    }
                }.build())
            }
        }
    }

    companion object {
        /**
         * All instances share this one thread, so the hits they launch are sent in order.
         */
        private val dispatcher = newSingleThreadContext("Example Analytics")
        private var cachedTracker: Pair<String, Tracker>? = null
    }
}
