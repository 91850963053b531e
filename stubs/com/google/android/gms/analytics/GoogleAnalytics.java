/*
 * Stand-in for Google Play Services analytics (com.google.android.gms.analytics), an analytics
 * service that no package registry serves as a plain jar and that cannot be reached here. It builds
 * trackers and keeps every hit they are sent, in order; dispatchLocalHits marks them sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private boolean dryRun;
    private int dispatched;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(this, configResId);
    }

    public synchronized void dispatchLocalHits() {
        dispatched = hits.size();
    }

    void record(Map<String, String> hit) {
        hits.add(hit);
    }

    /** Every hit sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<Map<String, String>>(hits);
        }
    }
}
