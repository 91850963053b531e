/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi), a sign-in and sharing service
 * that no package registry serves.
 *
 * The WeChat app cannot be had here. This stand-in answers each request as the WeChat app would:
 * it starts the app's <package>.wxapi.WXEntryActivity with the response in the intent's extras.
 * The setting "wechat.auth" (a system property) decides the answer to a login: "cancel" answers
 * ERR_USER_CANCEL, "deny" ERR_AUTH_DENIED, anything else (or none) grants it with a fresh
 * authorization code, which the app exchanges for tokens at the WeChat API.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public final class WXAPIFactory {
    public static final String AUTH_SETTING = "wechat.auth";

    private static final String COMMAND_TYPE = "_wxapi_command_type";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String AUTH_TOKEN = "_wxapi_sendauth_resp_token";
    private static final String AUTH_STATE = "_wxapi_sendauth_resp_state";
    private static final String SHOW_TEXT = "_wxobject_message_text";

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored here, and each call gets a fresh object bound only to
     * the context; the public SDK binds the returned API to the app id and, with checkSignature
     * set, checks the signature of the installed WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Only checks that the id is non-empty, whereas the public SDK registers the app id
            // with the installed WeChat app.
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true here, whereas the public SDK reports whether WeChat is actually
            // installed on the device.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Bundle extras = new Bundle();
            extras.putInt(COMMAND_TYPE, req.getType());
            extras.putString(TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                String answer = System.getProperty(AUTH_SETTING, "");
                if (answer.equals("cancel")) {
                    extras.putInt(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                } else if (answer.equals("deny")) {
                    extras.putInt(ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
                } else {
                    extras.putInt(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                    extras.putString(AUTH_TOKEN, UUID.randomUUID().toString().replace("-", ""));
                    extras.putString(AUTH_STATE, ((SendAuth.Req) req).state);
                }
            } else if (req instanceof SendMessageToWX.Req) {
                extras.putInt(ERR_CODE, BaseResp.ErrCode.ERR_OK);
            } else {
                return false;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(extras);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle b = intent == null ? null : intent.getExtras();
            if (b == null || !b.containsKey(COMMAND_TYPE)) {
                return false;
            }
            switch (b.getInt(COMMAND_TYPE)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    fill(auth, b);
                    auth.token = b.getString(AUTH_TOKEN);
                    auth.state = b.getString(AUTH_STATE);
                    handler.onResp(auth);
                    return true;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
                    fill(sent, b);
                    handler.onResp(sent);
                    return true;
                case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                    ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
                    show.message = new WXMediaMessage(new WXTextObject(b.getString(SHOW_TEXT)));
                    handler.onReq(show);
                    return true;
                default:
                    return false;
            }
        }

        private static void fill(BaseResp resp, Bundle b) {
            resp.errCode = b.getInt(ERR_CODE);
            resp.transaction = b.getString(TRANSACTION);
        }
    }
}
