package belrato.com.tp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher: shows the splash, then opens the platform, handing on the extras it was started
 * with (from a push or from WeChat).
 */
public class SplashActivity extends Activity {
    private static final long SPLASH_MS = 1500;

    private final Handler handler = new Handler();
    private final Runnable openPlatform = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, PlatformActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(openPlatform, SPLASH_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openPlatform);
        super.onDestroy();
    }
}
