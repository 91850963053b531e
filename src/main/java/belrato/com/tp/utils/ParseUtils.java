/*
 * Manages push-channel subscriptions through the Parse SDK and mirrors them in a comma-separated
 * string kept in a private preferences file. subscribeForChannel and unsubscribeForChannel check
 * that local string, not the Parse installation, to decide whether to act, and return whether they
 * did. refreshSubscriptions and unsubscribeForAllChannels read the installation's own channel list
 * instead. The first rebuilds the local string from it; the second unsubscribes from every channel
 * and then empties the file. Each stored entry is a comma followed by the channel's enum name,
 * e.g. ",GUEST_USER,HINDI_USER".
 */
package belrato.com.tp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.parse.ParseInstallation;
import com.parse.ParsePush;

import java.util.Iterator;
import java.util.List;

public class ParseUtils {

    private final static String SP_PARSE = "parse-sp";
    private static final String SP_SUBSCRIPTIONS = "parse-subscriptions";

    /**
     * The enum constant names themselves are the Parse channel names sent to the server and stored
     * locally.
     */
    public static  enum Channel {
        WECHAT_USER, FACEBOOK_USER, GUEST_USER, VARIATIONS_PLAYER, PRODUCT_BUYER, GAME_PLAYER, HINDI_USER, ENGLISH_USER
    }

    public static boolean subscribeForChannel(Context context, Channel channel) {
        boolean isSubscribed = false;
        // Only the local record is checked here. A channel already on the installation but absent
        // locally is subscribed again.
        if(!getSubscriptions(context).contains(channel.name())){
            // The background call returns at once. The local record is updated, and true is
            // returned, before Parse confirms anything.
            ParsePush.subscribeInBackground(channel.name());
            saveSubscriptions(context, channel);
            isSubscribed = true;
        }
        return isSubscribed;
    }

    public static boolean unsubscribeForChannel(Context context, Channel channel) {
        boolean unsubscribed = false;
        if(getSubscriptions(context).contains(channel.name())){
            ParsePush.unsubscribeInBackground(channel.name());
            removeSubscriptions(context, channel);
            unsubscribed = true;
        }
        return unsubscribed;
    }

    public static void unsubscribeForAllChannels(Context context) {
        // The installation's "channels" list may be null, for example when nothing was ever
        // subscribed. In that case only the local record is cleared.
        List<String> subscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels");
        if (subscribedChannels != null) {
            Iterator<String> itr = subscribedChannels.iterator();
            while (itr.hasNext()){
                ParsePush.unsubscribeInBackground(itr.next());
            }
        }
        clearSubscriptions(context);
    }

    public static void saveUserId(Context context, String userId) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("userId", userId);
        // The installation is saved in the background, so the user id reaches Parse after this
        // method returns.
        installation.saveInBackground();
    }

    public static void refreshSubscriptions(Context context) {
        List<String> subscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels");
        if(subscribedChannels != null) {
            String subscriptions = "";
            Iterator<String> itr = subscribedChannels.iterator();
            while (itr.hasNext()) {
                // Each channel is added with a leading comma. For example, ["A","B"] becomes
                // ",A,B", the same shape saveSubscriptions builds.
                subscriptions  = subscriptions + "," + itr.next();
            }
            SharedPreferences sp = context.getSharedPreferences(SP_PARSE, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = sp.edit();
            prefsEditor.putString(SP_SUBSCRIPTIONS, subscriptions);
            prefsEditor.commit();
        }
    }

    private static void saveSubscriptions(Context context, Channel channel) {
        SharedPreferences sp = context.getSharedPreferences(SP_PARSE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sp.edit();
        String subscriptions = sp.getString(SP_SUBSCRIPTIONS, "");
        // The channel is appended without checking whether it is already present.
        // subscribeForChannel does that check before calling this.
        subscriptions = subscriptions + "," + channel.name();
        prefsEditor.putString(SP_SUBSCRIPTIONS, subscriptions);
        prefsEditor.commit();
    }

    private static void removeSubscriptions(Context context, Channel channel) {
        SharedPreferences sp = context.getSharedPreferences(SP_PARSE, Context.MODE_PRIVATE);
        String curSubscriptions = sp.getString(SP_SUBSCRIPTIONS, "");
        // Every occurrence of ",NAME" is removed, so a duplicated entry is dropped in one call.
        curSubscriptions = curSubscriptions.replace("," + channel.name(), "");
        SharedPreferences.Editor prefsEditor = sp.edit();
        prefsEditor.putString(SP_SUBSCRIPTIONS, curSubscriptions);
        prefsEditor.commit();
    }

    public static void clearSubscriptions(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_PARSE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sp.edit();
        // clear() removes every key in the file, not just the subscription string.
        prefsEditor.clear();
        prefsEditor.commit();
    }


    private static String getSubscriptions(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_PARSE, Context.MODE_PRIVATE);
        // Absent, the value is the empty string, which means no channels are recorded.
        String subscriptions = sp.getString(SP_SUBSCRIPTIONS, "");
        return subscriptions;
    }

}
