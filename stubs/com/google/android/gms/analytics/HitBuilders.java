/*
 * Stand-in for Google Analytics' HitBuilders (see GoogleAnalytics): builds the hit's parameter map.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> parameters = new HashMap<>();

        @SuppressWarnings("unchecked")
        public final T set(String key, String value) {
            parameters.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(parameters);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder(String category, String action) {
            set("&t", "event");
            set("&ec", category);
            set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }
}
