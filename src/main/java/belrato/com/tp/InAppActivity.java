package belrato.com.tp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.AnalyticHelper;

/**
 * Buying TP-Cash. Store billing is a service that cannot be had here: a purchase is answered as
 * not paid. A guest is asked to log in first; the answer goes back to the caller as result 100
 * (log in with Facebook) or 101 (with WeChat).
 */
public class InAppActivity extends Activity {
    public static final int RESULT_FACEBOOK_LOGIN = 100;
    public static final int RESULT_WECHAT_LOGIN = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app);
        boolean guest = UserDetailObject.getInstance(this).getLoginType() == UserDetailObject.LoginType.GUEST;
        findViewById(R.id.lyt_in_app_guest).setVisibility(guest ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_in_app_buy).setVisibility(guest ? View.GONE : View.VISIBLE);

        findViewById(R.id.btn_in_app_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticHelper.getInstance().trackEvent(InAppActivity.this, AnalyticHelper.Tracking.BUY_PACK);
                Toast.makeText(InAppActivity.this, getString(R.string.buy_cash_unavailable), Toast.LENGTH_LONG).show();
            }
        });
        findViewById(R.id.btn_in_app_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_FACEBOOK_LOGIN);
                finish();
            }
        });
        findViewById(R.id.btn_in_app_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_WECHAT_LOGIN);
                finish();
            }
        });
        findViewById(R.id.btn_in_app_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AnalyticHelper.getInstance().trackScreen(this, "BUY CASH");
    }
}
