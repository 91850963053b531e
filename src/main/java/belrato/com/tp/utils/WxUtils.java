/*
 * Builds a WeChat API object for the app id kept in string resources and registers that id. If the
 * WeChat app is missing, it only shows a long toast and returns. Otherwise it sends an auth
 * request for the user-info scope.
 */
package belrato.com.tp.utils;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import belrato.com.tp.R;

/**
 * Starts a WeChat login: WeChat answers by starting wxapi.WXEntryActivity with the auth response.
 */
public class WxUtils {

    public static void callWechatLogin(Context context) {
        String appId = context.getString(R.string.wechat_app_id);
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, context.getString(R.string.wechat_not_installed), Toast.LENGTH_LONG).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state value travels with the request and is returned with the auth response, so the
        // receiving side can match the two.
        req.state = "belrato_login";
        api.sendReq(req);
    }
}
