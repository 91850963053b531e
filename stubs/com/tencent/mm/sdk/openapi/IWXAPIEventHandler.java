/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi), a sign-in and sharing service
 * that no package registry serves.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
