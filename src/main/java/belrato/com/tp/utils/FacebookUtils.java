/*
 * Static helpers around the Facebook SDK's Session and WebDialog for logging in, logging out and
 * sending app requests to friends. Login and logout act on the SDK's shared active session. The
 * invite dialog is built on whatever session is active when it is called, so it relies on the
 * session that login opened. The invite flow reports back through FacebookInviteResponseListener,
 * turning the dialog's result bundle into a comma-separated list of invited friend ids on success.
 */
package belrato.com.tp.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import belrato.com.tp.R;
import belrato.com.tp.objects.UserDetailObject;

public class FacebookUtils {

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException.
     */
    public static void callFacebookLogin(Context context) {
        List<String> permissions = new ArrayList<String>();
        permissions.add("user_friends");
        permissions.add("public_profile");
        permissions.add("email");
        // The second argument allows the SDK to show its login UI. The status callback is empty,
        // so the outcome of the login is not reported to the caller.
        Session.openActiveSession((Activity) context, true, permissions,
                new Session.StatusCallback() {

                    // callback when session changes state
                    @Override
                    public void call(Session session, SessionState state,
                                     Exception exception) {
                    }
                }
        );
    }


    /**
     * Both branches end with the SDK holding no active session and with the cached token cleared.
     */
    public static void callFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            // With no active session, a new one is made active only so that its stored token
            // information can be cleared as well.
            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
    }

    /**
     * isAppUser picks the dialog filter: "app_users" lists friends who already use the app, and
     * "app_non_users" lists the rest.
     */
    public static void inviteFacebookFriends(final Context context, final boolean isAppUser,final FacebookInviteResponseListener completeListener){
        Bundle params = new Bundle();
        UserDetailObject myUserData = UserDetailObject.getInstance(context);
        String referralCode = Utils.getReferralCode(context);
        String message = null;
        // Without a referral code, the message uses the text that takes no code. Otherwise the
        // code is formatted into the other string resource. Either way, the user's name is put in
        // front.
        if(referralCode == null) {
            message = myUserData.getUserName() + " " + context.getString(R.string.whats_app_share_msg_no_referral);
        }else {
            message = myUserData.getUserName() + " " + context.getString(R.string.whats_app_share_msg,referralCode);
        }
        params.putString("message",message);
        if(isAppUser){
            params.putString("filters","app_users");
        }else {
            params.putString("filters","app_non_users");
        }
        params.putString("title", "Invite Friends");
        params.putString("method", "apprequests");
        WebDialog requestsDialog = (
                new WebDialog.RequestsDialogBuilder(context, Session.getActiveSession(), params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {

                        // A cancellation error is not a failure. It falls through to the checks on
                        // values below.
                        if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                            completeListener.onFailure();
                        }
                        else {
                            // onCancel fires when there are no result values, or when they carry
                            // no "request" id. onSuccess fires only when a request id is present.
                            if(values == null){
                                completeListener.onCancel();
                            }else {
                                final String requestId = values.getString("request");
                                if (requestId != null) {
                                    completeListener.onSuccess(getInvitedFriends(values));
                                } else {
                                    completeListener.onCancel();
                                }
                            }
                        }
                    }
                })
                .build();
        requestsDialog.show();
    }

    /**
     * Friend ids come back as the indexed keys "to[0]", "to[1]" and so on. For example,
     * "to[0]"="11" and "to[1]"="22" with no "to[2]" gives "11,22".
     */
    private static String getInvitedFriends(Bundle fbResponse) {
        ArrayList<String> friendsId = new ArrayList<String>();
        int count = 0;
        while (true) {
            String to = fbResponse.getString("to[" + count + "]");
            // An empty id at some index is skipped, but the scan keeps going. Only a missing key
            // ends it.
            if (!TextUtils.isEmpty(to))
                friendsId.add(to);
            count++;
            if (to == null)
                break;
        }
        String friends = TextUtils.join(",", friendsId);
        return friends;
    }

    /**
     * Exactly one of the three methods is called for each dialog result.
     */
    public interface FacebookInviteResponseListener {
        public void onSuccess(String response);

        public void onFailure();

        public void onCancel();
    }

}
