/*
 * Handles Parse push notifications. Opening one relaunches the app through SplashActivity with the
 * push's extras and records an app open with ParseAnalytics. The two overrides supply the
 * notification's small and large icons.
 */
package belrato.com.tp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

public class ParsePushReceiver extends ParsePushBroadcastReceiver
{

	@Override
	public void onPushOpen(Context context, Intent intent)
	{
		Intent i = new Intent(context, SplashActivity.class);
		i.putExtras(intent.getExtras());
		// A receiver's context has no activity task, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ParseAnalytics.trackAppOpened(intent);
		context.startActivity(i);
	}

	@Override
	protected int getSmallIconId(Context context, Intent intent)
	{
		return R.drawable.belrato_white_min;
	}

	@Override
	protected Bitmap getLargeIcon(Context context, Intent intent)
	{
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.belrato_min);
	}

}
