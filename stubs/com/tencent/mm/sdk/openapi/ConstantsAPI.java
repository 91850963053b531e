/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi), a sign-in and sharing service
 * that no package registry serves. Command types as they travel in the "_wxapi_command_type" extra.
 */
package com.tencent.mm.sdk.openapi;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_SHOWMESSAGE_FROM_WX = 4;
}
