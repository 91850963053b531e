/*
 * Keeps help entries, each a title, text and image string, parsed from a JSON object stored in the
 * default SharedPreferences under one key per language. getInstance builds the single instance and
 * restores the current language's entries. save writes new JSON and reparses it when it is for the
 * current language, and getAllHelps rereads storage on each call. The entry under "main" is kept
 * apart from the rest and returned by getGameHelp.
 */
package belrato.com.tp.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import belrato.com.tp.utils.Utils;

public class HelpObject {

    private static HelpObject _instance = null;
    private Context mContext;

    private HashMap<String, HelpSingleObject> mHelpMap = new HashMap<String, HelpSingleObject>();

    private static final String SP_HELP_STRING = "SP_HELP";
    private static final String SP_HELP_PAGER_STRING = "SP_HELP_PAGER";

    private static final String KEY_HELP_GAME = "main";

    private HelpSingleObject mainHelp = new HelpSingleObject();

    private HelpObject() {

    }

    /**
     * The context of the first call is kept for all later ones; contexts passed afterwards are
     * ignored.
     */
    public static HelpObject getInstance(Context context) {

        if (_instance == null) {
            _instance = new HelpObject();
            _instance.mContext = context;
            _instance.restore(); // on launch
        }

        return _instance;
    }

    /**
     * A null or empty lang is stored under "en". The json is parsed only for the current
     * language. A null json is written but not parsed, so the in-memory entries stay as they were.
     */
    public void save(String lang, String json) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor prefsEditor = sp.edit();
        prefsEditor.putString(SP_HELP_STRING
                + ((lang == null || lang.length() == 0) ? "en" : lang), json);
        prefsEditor.commit();
        if (json != null && ((lang == null || lang.length() == 0) ? "en" : lang).equals(Utils.getCurrentLanguage(mContext)))
            parseJson(json);
    }

    public void restore() {
        String lang = Utils.getCurrentLanguage(mContext);

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        // fall back to the English help when none is stored for the current language
        String json = sp.getString(SP_HELP_STRING + lang, null);
        if (json == null)
            json = sp.getString(SP_HELP_STRING + "en", null);
        parseJson(json);
    }

    /**
     * The map is cleared before parsing, so a JSONException part way leaves only the entries read
     * before it. mainHelp is not reset, so JSON without a main entry keeps the previous one. Each
     * entry needs title, text and image strings, or parsing stops there.
     */
    private void parseJson(String json) {
        if (json != null) {
            try {
                mHelpMap.clear();
                JSONObject obj = new JSONObject(json);
                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject helpItem = obj.getJSONObject(key);
                    HelpSingleObject help = new HelpSingleObject();
                    help.title = helpItem.getString("title");
                    help.text = helpItem.getString("text");
                    help.image = helpItem.getString("image");
                    // The match ignores case, so "Main" also becomes the game help.
                    if (key.equalsIgnoreCase(KEY_HELP_GAME)) {
                        mainHelp = help;
                    } else {
                        mHelpMap.put(key, help);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a key not in the last parsed JSON.
     */
    public HelpSingleObject getHelp(String key) {
        return mHelpMap.get(key);
    }

    public HelpSingleObject getGameHelp() {
        return mainHelp;
    }

    /**
     * Returns the live map, not a copy, after reloading it from storage.
     */
    public HashMap<String, HelpSingleObject> getAllHelps() {
        restore();
        return mHelpMap;
    }

    public class HelpSingleObject {

        public String title;
        public String text;
        public String image;

    }

}
