/*
 * Static helpers with no instance state; everything persistent lives in two preference stores.
 * Language and the rated-us flag use the named "belrato_settings" file, while referral code,
 * rate-us credit, table mat, minimum packages and the rooms of the day use the default preferences
 * reached through prefs(). Every write calls commit(), which writes synchronously and whose result
 * is ignored. getInviteBonus is the only network call: it signs a POST, sends it through the
 * shared RequestQueueProvider queue, and updates and saves the user's cash before calling back.
 */
package belrato.com.tp.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import belrato.com.tp.objects.UserDetailObject;

/**
 * Small app-wide helpers: language, formatting, hashing, screen units, and the values the lobby
 * keeps in preferences between screens.
 */
public class Utils {

    /**
     * Only the language and rated-us keys are stored in this file; a key read from one store and
     * written to the other would never be seen.
     */
    private static final String SP_SETTINGS = "belrato_settings";
    private static final String SP_LANGUAGE = "language";
    private static final String SP_REFERRAL_CODE = "referral_code";
    private static final String SP_RATED_US = "rated_us";
    private static final String SP_RATE_US_DISPLAY = "rate_us_display";
    private static final String SP_RATE_US_BONUS = "rate_us_bonus";
    /**
     * These three keys together decide isDisplayBuyButton.
     */
    private static final String SP_MAT_ID = "mat_id";
    private static final String SP_MAT_VALIDITY = "mat_validity";
    private static final String SP_MAT_PATH = "mat_path";
    private static final String SP_MIN_PKG_PLAY = "min_pkg_play";
    private static final String SP_MIN_PKG_FORTUMO = "min_pkg_fortumo";
    /**
     * These two keys hold JSON text, written by saveJson and parsed back by getJson.
     */
    private static final String SP_SPECIAL_ROOM = "special_room";
    private static final String SP_VARIATION_OF_DAY = "variation_of_day";

    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/belrato";
    private static final String TWITTER_PAGE_URL = "https://twitter.com/belrato";
    /**
     * Sent through RequestQueueProvider, so the backend setting can replace its host while keeping
     * path and query.
     */
    private static final String INVITE_BONUS_URL = "https://play.example/BelraTo/TPInviteBonus.php";

    /** Minimum purchase amounts, as the profile refresh gives them. */
    public static class InAppMinPackage {
        public int googlePlay;
        public int fortumo;
    }

    /**
     * Each invite-bonus request calls exactly one of these, on Volley's delivery thread.
     */
    public interface InviteBonusListener {
        void onSuccess(long winAmount, int friendsInvited);

        void onFailure();
    }

    /* ---------------------------------- language ---------------------------------- */

    /** "en" or "hi": the language chosen in settings, English until one is chosen. */
    public static String getCurrentLanguage(Context context) {
        // Returns whatever saveLanguage stored, without checking it against the two expected
        // codes.
        return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getString(SP_LANGUAGE, "en");
    }

    public static void saveLanguage(Context context, String lang) {
        context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit().putString(SP_LANGUAGE, lang).commit();
    }

    /** Applies the chosen language to the context's resources, so that what is inflated next uses it. */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context) {
        if (context == null) {
            return;
        }
        // Built from the language code alone, with no country.
        Locale locale = new Locale(getCurrentLanguage(context));
        Resources res = context.getResources();
        // Copies the configuration so the resources' own one is only changed through
        // updateConfiguration; views already inflated keep their old text.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /* ---------------------------------- text ---------------------------------- */

    /** The first name, cut to ten characters; "" for null. */
    public static String shortenName(String name) {
        if (name == null) {
            return "";
        }
        // Trimming first means indexOf never finds a space at index 0, so the check below only
        // excludes -1.
        String first = name.trim();
        int space = first.indexOf(' ');
        if (space > 0) {
            first = first.substring(0, space);
        }
        // Ten characters are kept whole; longer ones become nine plus "..", e.g. "Christopher"
        // (11) gives "Christoph..", and "  Ravi Kumar" gives "Ravi".
        return first.length() > 10 ? first.substring(0, 9) + ".." : first;
    }

    public static String formatMoney(long amount) {
        // Locale.US grouping whatever the chosen language: 1234567 gives "1,234,567".
        return NumberFormat.getIntegerInstance(Locale.US).format(amount);
    }

    /** Upper-case, 32 hex digits. */
    public static String getMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Signum 1 reads the 16-byte digest as non-negative; %032X then restores leading zeros
            // BigInteger drops, so the result is always 32 characters. A null text throws.
            BigInteger magnitude = new BigInteger(1, digest.digest(text.getBytes()));
            return String.format("%1$032X", magnitude);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        return getMD5(text);
    }

    /** Today, as yyyyMMdd. */
    public static String getBonusDateString() {
        // Uses the device's default time zone, so the string changes at local midnight; the invite
        // signature depends on it.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
    }

    /* ---------------------------------- screen ---------------------------------- */

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and pxToDp of 7 px at 1.5
        // gives 4.67, rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The density bucket of the screen: ldpi, mdpi, hdpi, xhdpi or xxhdpi. */
    public static String getDeviceQualifier(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Each bucket takes everything up to its constant (120, 160, 240, 320 dpi); a 213 dpi
        // screen reports hdpi, and anything above 320 reports xxhdpi.
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        }
        return "xxhdpi";
    }

    public static String getDeviceQualifierWithDensity(Context context) {
        // For example "xhdpi_320".
        return getDeviceQualifier(context) + "_" + context.getResources().getDisplayMetrics().densityDpi;
    }

    /* ---------------------------------- user ---------------------------------- */

    /** Where the player comes from, sent with every game request: the platform and the login type. */
    public static String getPlayerSrc(Context context) {
        UserDetailObject.LoginType type = UserDetailObject.getInstance(context).getLoginType();
        if (type == UserDetailObject.LoginType.GUEST) {
            return getPlayerSrcGuest(context);
        }
        // Any login type other than guest or WeChat, including null, reports "android_fb".
        return type == UserDetailObject.LoginType.WECHAT ? "android_wc" : "android_fb";
    }

    public static String getPlayerSrcGuest(Context context) {
        return "android_guest";
    }

    public static String getPlayerImage(Context context) {
        String url = UserDetailObject.getInstance(context).getUserImageUrl();
        // Null becomes "" so callers can send or concatenate it without checking.
        return url == null ? "" : url;
    }

    /** The first e-mail address among the device's accounts, or "". */
    public static String getEmail(Context context) {
        try {
            // Reading accounts can throw SecurityException without permission; it is logged and ""
            // is returned.
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            Log.w("Utils", "accounts not readable: " + e);
        }
        return "";
    }

    public static String getReferralCode(Context context) {
        String code = prefs(context).getString(SP_REFERRAL_CODE, null);
        // An empty stored code is treated the same as none.
        return code == null || code.length() == 0 ? null : code;
    }

    public static void saveReferralCode(Context context, String code) {
        prefs(context).edit().putString(SP_REFERRAL_CODE, code).commit();
    }

    public static boolean hasRatedUs(Context context) {
        // Reads the settings file, the same one saveRateUs writes; the credit values live in the
        // default preferences instead.
        return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getBoolean(SP_RATED_US, false);
    }

    public static void saveRateUs(Context context) {
        context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit().putBoolean(SP_RATED_US, true).commit();
    }

    public static void saveRateUsCredit(Context context, String display, int bonus) {
        // Text and amount go in one commit, so they are always replaced together.
        prefs(context).edit().putString(SP_RATE_US_DISPLAY, display).putInt(SP_RATE_US_BONUS, bonus).commit();
    }

    /** The text offered for rating the app, or null when the server offers no credit. */
    public static String getRateUsCreditDisplay(Context context) {
        return prefs(context).getString(SP_RATE_US_DISPLAY, null);
    }

    public static int getRateUsCreditAmount(Context context) {
        // 0 when no credit was saved.
        return prefs(context).getInt(SP_RATE_US_BONUS, 0);
    }

    public static void followOnFacebook(Context context) {
        openLink(context, FACEBOOK_PAGE_URL);
    }

    public static void followOnTwitter(Context context) {
        openLink(context, TWITTER_PAGE_URL);
    }

    private static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a non-activity context; when nothing can open the link,
        // startActivity throws ActivityNotFoundException to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /* ---------------------------------- table mat ---------------------------------- */

    public static void setMatID(Context context, String id) {
        prefs(context).edit().putString(SP_MAT_ID, id).commit();
    }

    public static void setMatValidity(Context context, long validity) {
        prefs(context).edit().putLong(SP_MAT_VALIDITY, validity).commit();
    }

    public static void setMatPath(Context context, String path) {
        prefs(context).edit().putString(SP_MAT_PATH, path).commit();
    }

    public static String getMatPath(Context context) {
        // Defaults to "" so isDisplayBuyButton can test length without a null check.
        return prefs(context).getString(SP_MAT_PATH, "");
    }

    /**
     * Whether bought items show: only where buying is offered (Constants.IS_NEED_TO_SHOW_BUY) and
     * the user holds a table mat.
     */
    public static boolean isDisplayBuyButton(Context context) {
        // All three must hold; a stored path without an id, or the reverse, hides the button.
        return Constants.IS_NEED_TO_SHOW_BUY && getMatPath(context).length() > 0
                && prefs(context).getString(SP_MAT_ID, "").length() > 0;
    }

    public static void saveGPFortumoMinPackage(Context context, InAppMinPackage pkg) {
        prefs(context).edit().putInt(SP_MIN_PKG_PLAY, pkg.googlePlay).putInt(SP_MIN_PKG_FORTUMO, pkg.fortumo).commit();
    }

    /* ---------------------------------- rooms of the day ---------------------------------- */

    public static void saveSpecialRoom(Context context, JSONObject room) {
        // A null room throws in saveJson when toString is called.
        saveJson(context, SP_SPECIAL_ROOM, room);
    }

    public static JSONObject getSpecialRoom(Context context) {
        return getJson(context, SP_SPECIAL_ROOM);
    }

    public static void deleteSpecialRoom(Context context) {
        // Removing the key makes getSpecialRoom return null afterwards.
        prefs(context).edit().remove(SP_SPECIAL_ROOM).commit();
    }

    public static void saveVariationOfDay(Context context, JSONObject variation) {
        saveJson(context, SP_VARIATION_OF_DAY, variation);
    }

    public static JSONObject getVariationOfDay(Context context) {
        return getJson(context, SP_VARIATION_OF_DAY);
    }

    public static void deleteVariationOfDay(Context context) {
        prefs(context).edit().remove(SP_VARIATION_OF_DAY).commit();
    }

    private static void saveJson(Context context, String key, JSONObject json) {
        prefs(context).edit().putString(key, json.toString()).commit();
    }

    private static JSONObject getJson(Context context, String key) {
        String text = prefs(context).getString(key, null);
        // Both a missing key and unparseable text give null, so callers cannot tell them apart.
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /* ---------------------------------- misc ---------------------------------- */

    /** True when none of the app's processes is in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list is treated as background.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    /** A share through WeChat does not say who received it: the invite is credited for one friend. */
    public static String getDummyFriendIds() {
        return "wechat_share";
    }

    /** Asks the server to credit the invite of these friends (WeChat or Facebook, as the user logged in), and adds the credit to the user's cash. */
    public static void getInviteBonus(final Context context, final String friendIds, final InviteBonusListener listener) {
        final UserDetailObject user = UserDetailObject.getInstance(context);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uId", user.getUserId());
        params.put("fIds", friendIds);
        // Any login other than WeChat, guests included, is sent as "fb".
        params.put("type", user.getLoginType() == UserDetailObject.LoginType.WECHAT ? "wc" : "fb");
        // The signature covers a fixed prefix, user id, friend ids and today's local date, so it
        // only matches on the day it was made.
        params.put("skey", md5("SKEY_SALT_PLACEHOLDER" + user.getUserId() + friendIds + getBonusDateString()));
        StringRequest request = new StringRequest(Request.Method.POST, INVITE_BONUS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing errno makes getInt throw and ends in onFailure; missing amt or
                    // count default to 0.
                    if (json.getInt("errno") == 0) {
                        long amount = json.optLong("amt");
                        // Cash is updated and saved before the listener runs: 5000 plus an amt of
                        // 1000 stores 6000.
                        user.setUserCash(user.getUserCash() + amount);
                        user.save(context);
                        listener.onSuccess(amount, json.optInt("count"));
                        return;
                    }
                } catch (JSONException e) {
                    Log.e("Utils", "invite bonus: " + e);
                }
                // Reached for a nonzero errno or unparseable response.
                listener.onFailure();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailure();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the map built above, sent as form fields of the POST.
                return params;
            }
        };
        RequestQueueProvider.getInstance(context).addToRequestQueue(request);
    }

    private static SharedPreferences prefs(Context context) {
        // The default preferences file, separate from SP_SETTINGS.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
