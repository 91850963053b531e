/*
 * Stand-in for the MobileAppTracker SDK (com.mobileapptracker), an install-attribution service
 * that no package registry serves and that cannot be reached here. It keeps the Facebook user id
 * it is given and the actions it is told of, in order.
 */
package com.mobileapptracker;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    private final List<String> actions = new ArrayList<String>();
    private String facebookUserId;

    public static synchronized MobileAppTracker getInstance() {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
        return instance;
    }

    public synchronized void setFacebookUserId(String userId) {
        facebookUserId = userId;
    }

    public synchronized void measureAction(String action) {
        actions.add(action);
    }

    public synchronized List<String> getActions() {
        return new ArrayList<String>(actions);
    }
}
