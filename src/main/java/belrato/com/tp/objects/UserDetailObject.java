/*
 * Holds the signed-in user's profile, cash, login type and invite counters as one shared instance
 * mirrored in the default SharedPreferences. getInstance creates it and fills it with restore on
 * the first call. Callers change fields through setters and must call save to persist them.
 * getAccessToken and logout pick their session source by login type, and logout ends with clear,
 * which empties storage and resets the core fields.
 */
package belrato.com.tp.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.Session;

import belrato.com.tp.utils.DeviceUuidFactory;
import belrato.com.tp.utils.FacebookUtils;
import belrato.com.tp.utils.GuestSession;
import belrato.com.tp.utils.WechatSession;

public class UserDetailObject {

    private static final String SP_userName = "user-name";
    private static final String SP_userImageUrl = "user-image";
    private static final String SP_userCash = "user-cash";
    private static final String SP_userId = "user-id";
    private static final String SP_loginType = "login-type";
    private static final String SP_inviteBonus = "invite-bonus";
    private static final String SP_inviteBonusWa = "invite-bonus-wa";
    private static final String SP_inviteTotal = "total-invite";
    private static final String SP_inviteTotalWa = "total-invite-wa";

    private static final String SP_openId = "open-id";

    /**
     * These initial values are replaced by restore inside getInstance, so an empty store gives a
     * null name and a cash of 0, not "..." and -1.
     */
    private String userName = "...";
    private String userImageUrl = "";
    private long userCash = -1;
    private String userId = "";

    private static UserDetailObject mUser = null;

    public enum LoginType {WECHAT, FACEBOOK, GUEST};

    /**
     * Stored as the enum ordinal, so reordering LoginType changes what saved values mean.
     */
    private LoginType loginType;

    private String openIdWeChat = "";

    private long inviteBonusWA = 0;
    private long inviteBonus = 0;
    private long inviteTotalWA = 0;
    private long inviteTotal = 0;

    private UserDetailObject(){

    }

    /**
     * The context is used only for this first restore; it is not kept.
     */
    public static UserDetailObject getInstance(Context context){

        if (mUser == null) {
            mUser = new UserDetailObject();
            mUser.restore(context);
        }
        return mUser;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public long getUserCash() {
        return userCash;
    }

    /**
     * GUEST uses the device UUID, WECHAT the WeChat session token, and FACEBOOK falls to default
     * and uses the Facebook session. A null login type makes the switch throw
     * NullPointerException.
     */
    public String getAccessToken(Context context){
        String accessToken = null;
        switch (getLoginType()){
            case GUEST:
                accessToken = new DeviceUuidFactory(context).getDeviceUuid().toString();
                break;
            case WECHAT:
                accessToken = WechatSession.getActiveSession(context).getAccessToken();
                break;
            default:
                accessToken = Session.getActiveSession().getAccessToken();
        }

        return accessToken;
    }

    public void setUserCash(long userCash) {
        this.userCash = userCash;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public long getInviteBonus() {
        return inviteBonus;
    }

    public void setInviteBonus(long inviteBonus) {
        this.inviteBonus = inviteBonus;
    }

    public long getInviteTotal() {
        return inviteTotal;
    }

    public void setInviteTotal(long inviteTotal) {
        this.inviteTotal = inviteTotal;
    }

    public long getInviteBonusWhatsApp() {
        return inviteBonusWA;
    }

    public void setInviteBonusWhatsApp(long inviteBonus) {
        this.inviteBonusWA = inviteBonus;
    }

    public long getInviteTotalWhatsApp() {
        return inviteTotalWA;
    }

    public void setInviteTotalWhatsApp(long inviteTotal) {
        this.inviteTotalWA = inviteTotal;
    }

    public String getOpenIdWeChat() {
        return openIdWeChat;
    }

    public void setOpenIdWeChat(String openIdWeChat) {
        this.openIdWeChat = openIdWeChat;
    }

    public void save(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sp.edit();
        prefsEditor.putLong(SP_userCash, userCash);
        prefsEditor.putString(SP_userId, userId);
        prefsEditor.putString(SP_openId, openIdWeChat);
        prefsEditor.putString(SP_userImageUrl, userImageUrl);
        prefsEditor.putString(SP_userName, userName);
        // A null login type is saved as -1 so restore can tell it from any ordinal.
        if ( loginType == null ) {
            prefsEditor.putInt(SP_loginType, -1);
        } else {
            prefsEditor.putInt(SP_loginType, loginType.ordinal());
        }
        prefsEditor.putLong(SP_inviteBonus, inviteBonus);
        prefsEditor.putLong(SP_inviteTotal, inviteTotal);
        prefsEditor.putLong(SP_inviteBonusWa, inviteBonusWA);
        prefsEditor.putLong(SP_inviteTotalWa, inviteTotalWA);
        prefsEditor.commit();
    }

    public void clear(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sp.edit();
        // clear() empties the whole default preferences file, not only this class's keys, so help
        // JSON saved by HelpObject is erased too.
        prefsEditor.clear();
        prefsEditor.commit();

        // Only cash, id, image, name and login type are reset in memory; the WeChat open id and
        // the invite counters keep their values until the next restore.
        setUserCash(0);
        setUserId(null);
        setUserImageUrl(null);
        setUserName(null);
        setLoginType(null);
    }

    public void restore(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Any key absent from storage reads as 0 for numbers and null for strings.
        setUserCash(sp.getLong(SP_userCash, 0));
        setUserId(sp.getString(SP_userId, null));
        setOpenIdWeChat(sp.getString(SP_openId, null));
        setUserImageUrl(sp.getString(SP_userImageUrl, null));
        setUserName(sp.getString(SP_userName, null));
        setInviteBonus(sp.getLong(SP_inviteBonus, 0));
        setInviteTotal(sp.getLong(SP_inviteTotal, 0));
        setInviteBonusWhatsApp(sp.getLong(SP_inviteBonusWa, 0));
        setInviteTotalWhatsApp(sp.getLong(SP_inviteTotalWa, 0));
        // A missing login-type key reads as -1, like a stored null. A stored ordinal outside
        // LoginType throws.
        if ( sp.getInt(SP_loginType, -1) == -1 ) {
            setLoginType(null);
        } else {
            setLoginType(LoginType.values()[sp.getInt(SP_loginType, 0)]);
        }
    }

    public void logout(Context context) {

        // GUEST has no break, so after clearing the guest session it runs the Facebook logout too.
        // FACEBOOK reaches that logout through default, while WECHAT only clears its own session.
        // A null login type throws before clear runs.
        switch ( getLoginType() ) {
            case GUEST:
                GuestSession.getActiveSession(context).clear();
            default:
                FacebookUtils.callFacebookLogout(context);
                break;
            case WECHAT:
                WechatSession.getActiveSession(context).clear();
                break;
        }

        // Runs once the session is ended, wiping stored and in-memory user data.
        clear(context);

    }
}
