/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi), a sign-in and sharing service
 * that no package registry serves.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;

    public abstract int getType();
}
