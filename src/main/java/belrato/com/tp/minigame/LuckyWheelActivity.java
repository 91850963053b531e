/*
 * Spins a prize wheel to the stop cell given by the inherited key and ticks a pointer once per
 * cell passed, on top of the game flow that BaseMiniGame supplies. The first onResume shows the
 * cash and loads the game. Each onClick lays out every round of the spin as one AnimationSet for
 * the wheel and one for the pointer. The wheel set's listener reports start and finish back to the
 * base game.
 */
package belrato.com.tp.minigame;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import belrato.com.tp.R;

public class LuckyWheelActivity extends BaseMiniGame {

    Handler handlerWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_wheel);
        setType("WOF");

        loadViews();

        handlerWheel = new Handler();
        handlerUpdateTime = new Handler();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the first resume shows the cash and calls onLoadGame; the flag then stays true, so
        // later resumes don't load the game again.
        if (isResumedFirstTime == false) {
            textViewRemainingCash.setText("" + cash);
            isResumedFirstTime = true;
            onLoadGame();
        }
        isResumedFirstTime = true;
    }

    public void onClick(View v) {
        try {
            // Drops runnablePlay posts still pending from an earlier spin, so the ticks of two
            // spins don't interleave.
            handlerWheel.removeCallbacks(runnablePlay);

            AnimationSet aSWheel = new AnimationSet(true);
            aSWheel.setInterpolator(new LinearInterpolator());
            aSWheel.setFillAfter(true);
            aSWheel.setFillEnabled(true);

            AnimationSet aSPointer = new AnimationSet(true);
            aSPointer.setInterpolator(new LinearInterpolator());

            int pointerDuration = 70;
            int delayWheel = 0;

            int time = 0;

            if (key == null || key.equalsIgnoreCase(""))
                key = "1";

            // A key that is not an integer throws here; the catch below swallows it and no spin
            // starts.
            final int stop = Integer.parseInt(key);

            for (int i = 0; i < round; i++) {
                // Later rounds run longer, so the wheel slows toward the end: with round 3, times
                // are 1900, 2200 and 2500 ms, and delayWheel starts each round when the previous
                // one ends.
                time = 2500 - (round - 1 - i) * 300;
                int random = 0;
                // random is a jitter of -7 to 7 degrees, used only on the last round, so the final
                // angle varies around the stop cell's angle 360 * stop / CELLS.
                if (Math.random() > 0.5) {
                    random = -(int) (8 * Math.random());
                } else {
                    random = (int) (8 * Math.random());
                }
                RotateAnimation rAWheel = new RotateAnimation(
                        0, round == (i + 1) ? (360 * stop / CELLS) + random : 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                rAWheel.setStartOffset(delayWheel); //first animation of wheel will be as base.

                int lastTime = time;
                // The last round turns only stop cells, so its duration shrinks in proportion,
                // with time / CELLS divided first in integers; e.g. with time 2500, ten cells and
                // stop 4, lastTime is 4 * 250 = 1000 ms. When stop equals CELLS the full round
                // time is kept.
                if (round == (i + 1) && stop != CELLS)
                    lastTime = stop * (time / CELLS);

                rAWheel.setDuration(round == (i + 1) ? lastTime : time);

                // pointer animation: one tick per cell passed
                int number = round == (i + 1) ? stop : CELLS;
                for (int j = 0; j < number; j++) {
                    RotateAnimation rAPointer = new RotateAnimation(
                            0, -45,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    rAPointer.setFillEnabled(true);
                    rAPointer.setFillAfter(false);

                    // Ticks are spread evenly over their round, and runnablePlay is posted at the
                    // same offset as each tick, so it fires in step with the pointer.
                    int startOffset = 0;
                    if (round == (i + 1)) {
                        startOffset = delayWheel + j * lastTime / number;
                    } else {
                        startOffset = delayWheel + j
                                * lastTime / CELLS;
                    }
                    rAPointer.setStartOffset(startOffset); // get the actual time in wheel.

                    rAPointer.setDuration(pointerDuration);

                    aSPointer.addAnimation(rAPointer);
                    handlerWheel.postDelayed(runnablePlay, startOffset);
                }

                delayWheel = delayWheel + time;
                aSWheel.addAnimation(rAWheel);

            }
            aSWheel.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {
                    onGameAnimationStart();
                }

                public void onAnimationRepeat(Animation a) {
                }

                public void onAnimationEnd(Animation a) {
                    onGameAnimationFinish();
                }
            });
            findViewById(R.id.imgPointer).startAnimation(aSPointer);
            findViewById(R.id.imageViewWheel).startAnimation(aSWheel);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.print(e.getMessage());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
