/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi), a sign-in and sharing service
 * that no package registry serves.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
