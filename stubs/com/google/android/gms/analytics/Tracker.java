/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): keeps its parameters, sends no hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> parameters = new HashMap<>();

    Tracker() {
    }

    public void set(String key, String value) {
        parameters.put(key, value);
    }

    public void setAnonymizeIp(boolean anonymize) {
        set("&aip", anonymize ? "1" : "0");
    }

    public void setSampleRate(double sampleRate) {
        set("&sf", Double.toString(sampleRate));
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /**
     * Drops the hit, which Google Analytics' Tracker would send to the service.
     */
    public void send(Map<String, String> params) {
    }
}
