/*
 * Handles callbacks from the WeChat SDK when WeChat returns to the app. The SDK parses each
 * incoming intent and calls back onReq or onResp on this activity. A successful login response
 * trades the returned token for access tokens through WechatSession while a progress dialog shows.
 * A successful share response requests the invite bonus. Some command types instead forward the
 * intent's extras to SplashActivity, and every path ends by finishing this activity.
 */
package belrato.com.tp.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import belrato.com.tp.R;
import belrato.com.tp.SplashActivity;
import belrato.com.tp.utils.Utils;
import belrato.com.tp.utils.WechatSession;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.wechat_app_id), false);
        api.registerApp(getResources().getString(R.string.wechat_app_id));
        // Parses the launching intent and dispatches it to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
        Bundle b = getIntent().getExtras();
        // When the command type is above 4, all extras are copied to SplashActivity and this
        // activity closes; types 4 and below are left to the callbacks.
        if (b != null && b.containsKey("_wxapi_command_type")) {
            if (b.getInt("_wxapi_command_type") > 4) {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this newer intent rather than
        // the launching one.
        setIntent(intent);
        api.handleIntent(intent, this);

        Bundle b = intent.getExtras();
        if (b != null && b.containsKey("_wxapi_command_type")) {
            // Only type 6 is forwarded here, while onCreate forwards any type above 4; a type 5 is
            // forwarded on first launch but not when it arrives as a new intent.
            if (b.getInt("_wxapi_command_type") == 6) {
                Intent intent1 = new Intent(this, SplashActivity.class);
                intent1.putExtras(intent);
                startActivity(intent1);
                finish();
            }
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Log.w("WX OnReq", "reqType: " + req.getType());
        // Any request from WeChat opens the splash screen without passing the request along.
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.w("WX OnResp", "respType: " + resp.getType());
        // Set only in the failure branches, to hold the toast text.
        String result = null;

        if (resp instanceof SendAuth.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Finishing is deferred to the listener, so the activity and its dialog stay
                    // up until the token fetch reports success or failure.
                    final ProgressDialog progress = ProgressDialog.show(this, getString(R.string.wait), null, true);
                    WechatSession.getActiveSession(this).fetchAccessTokens(((SendAuth.Resp) resp).token, new WechatSession.AccessTokenFetchListener() {
                        @Override
                        public void accessTokenFetched() {
                            progress.dismiss();
                            finish();

                        }

                        @Override
                        public void accessTokenFetchFail() {
                            progress.dismiss();
                            Toast.makeText(WXEntryActivity.this, getString(R.string.wechat_login_fail), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                    break;
                // A cancelled login closes quietly, with no toast.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finish();
                    break;
                // Any other error code shows the login failure message.
                default:
                    result = getString(R.string.wechat_login_fail);
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    //we can update the status of the invite
                    Utils.getInviteBonus(this, Utils.getDummyFriendIds(), new Utils.InviteBonusListener() {
                        @Override
                        public void onSuccess(long winAmount, int friendsInvited) {
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            finish();
                        }
                    });

                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finish();
                    break;
                default:
                    // Share errors other than a cancel show the general retry message.
                    result = getString(R.string.general_error_retry_msg);
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }

    }


    private void goToGetMsg() {
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        // The showReq argument is ignored; the method only opens the splash screen and closes.
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }
}
