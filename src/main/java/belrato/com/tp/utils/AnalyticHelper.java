/*
 * Sends screen views and events to Google Analytics through one lazily created helper instance.
 * Each Tracking value maps to a fixed category, action and label model built once in the
 * constructor; trackEvent looks the model up and sends it as an event hit. Trackers come from
 * getTracker, which builds each named tracker on its first request and caches it in a static map.
 * Every hit in this class goes through APP_TRACKER.
 */
package belrato.com.tp.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import belrato.com.tp.R;

public class AnalyticHelper {

    public static int GENERAL_TRACKER = 0;
    private static AnalyticHelper mSingleton;
    /**
     * Static, so it holds at most one tracker per TrackerName for the whole process; it is only
     * read and written inside the synchronized getTracker.
     */
    private static final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    private static final String PROPERTY_ID = "UA-00000000-0";
    /**
     * Filled in the constructor with one entry for each of the twenty Tracking constants and never
     * changed afterwards.
     */
    private HashMap<Tracking, EventTrackerModel> mEventMap;

    /**
     * Each constant must have an entry in mEventMap, or trackEvent gets a null model and fails
     * when it reads the category.
     */
    public enum Tracking {
        FB_LOGIN,
        WECHAT_LOGIN,
        GUEST_LOGIN,
        LANG_EN,
        LANG_HI,
        TWITTER,
        FACEBOOK,
        PLAY_NOW,
        PLAY_VARIATION,
        PLAY_VARIATION_GAME,
        PLAY_VARIATION_OF_DAY,
        RATE_US,
        INVITE_FRIENDS,
        BUY_TP_CASH,
        LEADERBOARD,
        HELP,
        FEEDBACK,
        CHAT,
        EXIT_GAME,
        BUY_PACK,

    }

    public enum TrackerName {
        APP_TRACKER,
        ECOMMERCE_TRACKER
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private AnalyticHelper() {
        mEventMap = new HashMap<>();

        mEventMap.put(Tracking.FB_LOGIN, new EventTrackerModel("Login", "Enter Facebook ID", "Facebook User"));
        mEventMap.put(Tracking.WECHAT_LOGIN, new EventTrackerModel("Login", "Enter WeChat ID", "WeChat User"));
        mEventMap.put(Tracking.GUEST_LOGIN, new EventTrackerModel("Login", "Enter Guest Details", "Guest User"));
        mEventMap.put(Tracking.LANG_EN, new EventTrackerModel("Language", "Select Language", "English User"));
        mEventMap.put(Tracking.LANG_HI, new EventTrackerModel("Language", "Select Language", "Hindi User"));
        mEventMap.put(Tracking.TWITTER, new EventTrackerModel("Social Media", "Click on Follow", "Twitter Follower"));
        mEventMap.put(Tracking.FACEBOOK, new EventTrackerModel("Social Media", "Click on Follow", "Facebook Follower"));
        mEventMap.put(Tracking.PLAY_NOW, new EventTrackerModel("Game Play", "Play", "Normal Game"));
        mEventMap.put(Tracking.PLAY_VARIATION, new EventTrackerModel("Game Play", "Play", "Variation Game"));
        // The label ends with a dash and a space, unlike the other Play labels.
        mEventMap.put(Tracking.PLAY_VARIATION_GAME, new EventTrackerModel("Game Play", "Play", "Variation Game - "));
        mEventMap.put(Tracking.PLAY_VARIATION_OF_DAY, new EventTrackerModel("Game Play", "Play", "Variation of the day"));
        mEventMap.put(Tracking.RATE_US, new EventTrackerModel("Rate Us", "Click on Rate", "Rating"));
        mEventMap.put(Tracking.INVITE_FRIENDS, new EventTrackerModel("Invite Friend", "Invite", "Friends invited"));
        mEventMap.put(Tracking.BUY_TP_CASH, new EventTrackerModel("Purchase", "Buy", "TP-Cash purchase"));
        mEventMap.put(Tracking.LEADERBOARD, new EventTrackerModel("Achievement", "Click on leaderboard", "Ranking"));
        mEventMap.put(Tracking.HELP, new EventTrackerModel("Help", "Click on Tutorial", "Game Help"));
        mEventMap.put(Tracking.FEEDBACK, new EventTrackerModel("Suggestion", "Click on Feedback", "Feedback"));
        mEventMap.put(Tracking.CHAT, new EventTrackerModel("Communication", "Send Chat", "user communication"));
        mEventMap.put(Tracking.EXIT_GAME, new EventTrackerModel("Quit", "Yes", "Exit Game"));

        mEventMap.put(Tracking.BUY_PACK, new EventTrackerModel("Purchase", "Buy", "Buy Now"));
    }

    /**
     * Gets the {@link Tracker} for this application.
     *
     * @return tracker
     */
    private synchronized Tracker getTracker(TrackerName trackerId, Context context) {
        // On a first request the tracker is built from the XML resource for its name, set to
        // collect the advertising id, and cached; later calls skip this block and return the
        // cached tracker.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.getLogger().setLogLevel(0);
            analytics.setDryRun(false);
            Tracker tracker;
            // Any name other than APP_TRACKER, which here can only be ECOMMERCE_TRACKER, uses the
            // e-commerce resource.
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            tracker.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, tracker);

        }
        return mTrackers.get(trackerId);
    }

    /**
     * Synchronized, so two threads calling at once can't create two helpers and two event maps.
     */
    public static synchronized AnalyticHelper getInstance() {
        if (mSingleton == null) {
            mSingleton = new AnalyticHelper();
        }
        return mSingleton;
    }

    /**
     * Sets the screen name on the shared app tracker and then sends the view hit, so that name
     * stays on the tracker for hits sent after it.
     */
    public void trackScreen(Context context, String screenName) {
        Tracker t = getTracker(TrackerName.APP_TRACKER, context);

        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        // Asks the library to send queued hits now, which trackEvent doesn't do.
        GoogleAnalytics.getInstance(context).dispatchLocalHits();

    }

    /**
     * The tracking value must not be null: a null key gives a null model and a
     * NullPointerException on getCategory.
     */
    public void trackEvent(Context context, Tracking tracking) {
        EventTrackerModel eventTracker = mEventMap.get(tracking);
        Tracker t = getTracker(TrackerName.APP_TRACKER, context);

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(eventTracker.getCategory())
                .setAction(eventTracker.getActionID())
                .setLabel(eventTracker.getLabelID()).build());

    }
    /**
     * Sends any model the caller builds, so event text is not limited to the entries in mEventMap.
     */
    public void trackEvent(Context context, EventTrackerModel eventTracker) {
        Tracker t = getTracker(TrackerName.APP_TRACKER, context);

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(eventTracker.getCategory())
                .setAction(eventTracker.getActionID())
                .setLabel(eventTracker.getLabelID()).build());

    }
}
