/*
 * Builds a profile map from the user's details, device and language and pushes it to the CleverTap
 * instance held in BelraTo.ct, followed by a "General" event. When that instance is null, nothing
 * is sent and the update is dropped without an error.
 */
package belrato.com.tp.utils;

import java.util.HashMap;

import belrato.com.tp.BelraTo;
import belrato.com.tp.objects.UserDetailObject;

public class CleverTapEvents {

    public static void profileEvent(UserDetailObject userDetailObject) {

        HashMap<String, Object> profileUpdate = new HashMap<>();
        profileUpdate.put("userid", userDetailObject.getUserId());
        profileUpdate.put("displayname", userDetailObject.getUserName());
        profileUpdate.put("devicetype", "Android");
        profileUpdate.put("appversion", "2.5");
        profileUpdate.put("language", Utils.getCurrentLanguage(BelraTo.getAppContext()));
        profileUpdate.put("usertype", userDetailObject.getLoginType().name());
        profileUpdate.put("deviceid", BelraTo.deviceId);
        // Repeats the user id under the "Identity" key, just as "Name" below repeats the display
        // name.
        profileUpdate.put("Identity", userDetailObject.getUserId());
        profileUpdate.put("MSG-push", true);
        profileUpdate.put("Name", userDetailObject.getUserName());

        if (BelraTo.ct != null) {
            BelraTo.ct.profile.push(profileUpdate);
            BelraTo.ct.event.push("General");
        }
    }
}
