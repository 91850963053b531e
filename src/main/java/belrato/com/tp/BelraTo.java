package belrato.com.tp;

import android.app.Application;
import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.DeviceUuidFactory;

/**
 * The application: the app context, the device id, the CleverTap instance, and a login that a
 * screen asks for and PlatformActivity starts once when it resumes.
 */
public class BelraTo extends Application {
    private static Context appContext;

    public static String deviceId;
    public static CleverTapAPI ct;

    private UserDetailObject.LoginType loginType;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        deviceId = new DeviceUuidFactory(this).getDeviceUuid().toString();
        ct = CleverTapAPI.getInstance(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public UserDetailObject.LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(UserDetailObject.LoginType loginType) {
        this.loginType = loginType;
    }
}
