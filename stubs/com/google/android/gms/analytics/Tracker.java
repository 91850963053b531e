/*
 * Stand-in for Google Play Services analytics (com.google.android.gms.analytics), an analytics
 * service that no package registry serves as a plain jar and that cannot be reached here. A tracker adds
 * its screen name to each hit and hands the hit to GoogleAnalytics, which keeps it.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final int configResId;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(GoogleAnalytics analytics, int configResId) {
        this.analytics = analytics;
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        analytics.record(hit);
    }
}
