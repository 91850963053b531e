package belrato.com.tp.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import belrato.com.tp.R;

/**
 * The table's sounds: 1 a player joins, 3 chips, 4 my turn, 5 winner, 6 the clock ticking. Each
 * plays the app's one sound at its own pitch.
 */
public class SoundManager {
	private static SoundManager instance;

	private final Context context;
	private SoundPool soundPool;
	private int soundId;

	private SoundManager(Context context) {
		this.context = context.getApplicationContext();
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this.context, R.raw.edgardedition, 1);
	}

	public static synchronized SoundManager getInstance(Context context) {
		if (instance == null) {
			instance = new SoundManager(context);
		}
		return instance;
	}

	public void playSound(int sound) {
		if (soundPool == null) {
			return;
		}
		float rate;
		switch (sound) {
			case 1: rate = 1.0f; break;
			case 3: rate = 1.5f; break;
			case 4: rate = 0.8f; break;
			case 5: rate = 1.2f; break;
			case 6: rate = 2.0f; break;
			default: return;
		}
		soundPool.play(soundId, 1f, 1f, 1, 0, rate);
	}

	public void vibrate(long millis) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(millis);
		}
	}

	/** Frees the sounds; the next getInstance loads them again. */
	public void cleanup() {
		synchronized (SoundManager.class) {
			if (soundPool != null) {
				soundPool.release();
				soundPool = null;
			}
			instance = null;
		}
	}
}
