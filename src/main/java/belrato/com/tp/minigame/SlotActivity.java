/*
 * Runs a three-strip slot machine: a click reads the round count from a text field and three stop
 * indexes from the inherited key, then slides each strip by a table fraction of its height over
 * that many rounds. All strips start together, but later ones take longer per round, so they stop
 * in order. The first strip's start launches the button blinker, and the third strip's end stops
 * it and reports the finish, both through the inherited game callbacks.
 */
package belrato.com.tp.minigame;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import belrato.com.tp.R;

public class SlotActivity extends BaseMiniGame {
    /**
     * Views of the three strips; index i matches timeArray[i], the i-th stop in key and the i-th
     * AnimationSet in onClick.
     */
    int[] imageIds = {R.id.stip1, R.id.stip2, R.id.stip3};

    Handler handlerButtonBlink;

    ImageView[] buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slot);
        setType("SM");

        loadViews();

        handlerUpdateTime = new Handler();
        handlerButtonBlink = new Handler();

        // buttons and buttonResIds share indexes, so button i's own colour is buttonResIds[i].
        buttons = new ImageView[3];
        buttons[0] = (ImageView) findViewById(R.id.sm_button1);
        buttons[1] = (ImageView) findViewById(R.id.sm_button2);
        buttons[2] = (ImageView) findViewById(R.id.sm_button3);
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending blinker so it can't run against the buttons after the activity is
        // gone.
        handlerButtonBlink.removeCallbacks(buttonBlinker);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Attaches to each strip a 1 ms, fill-after slide of 0.553 of its height, the same as
     * array[10]. It uses setAnimation, which sets the animation but, unlike startAnimation in
     * onClick, does not start it at once.
     */
    void jugadForFirstStrip() {
        TranslateAnimation rAWheel1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.553f);

        rAWheel1.setDuration(1);
        rAWheel1.setInterpolator(new LinearInterpolator());
        rAWheel1.setFillEnabled(true);
        rAWheel1.setFillAfter(true);

        TranslateAnimation rAWheel2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.553f);

        rAWheel2.setDuration(1);
        rAWheel2.setInterpolator(new LinearInterpolator());
        rAWheel2.setFillEnabled(true);
        rAWheel2.setFillAfter(true);

        TranslateAnimation rAWheel3 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.553f);

        rAWheel3.setDuration(1);
        rAWheel3.setInterpolator(new LinearInterpolator());
        rAWheel3.setFillEnabled(true);
        rAWheel3.setFillAfter(true);

        findViewById(imageIds[0]).setAnimation(rAWheel1);
        findViewById(imageIds[1]).setAnimation(rAWheel2);
        findViewById(imageIds[2]).setAnimation(rAWheel3);
    }

    /**
     * Vertical offsets as a fraction of a strip's own height, indexed by stop; its 14 entries
     * match the 0 to 13 range that onClick checks.
     */
    float[] array = new float[]{
            0.393f,
            0.355f,
            0.3165f,
            0.276f,
            0.789f,
            0.750f,
            0.711f,
            0.671f,
            0.633f,
            0.593f,
            0.553f,
            0.513f,
            0.473f,
            0.433f};

    /**
     * Per-round time of each strip in ms; the third is longest, so the third strip ends last. With
     * round 2 and the 400 ms lead, the strips end at 4400, 5400 and 6400 ms.
     */
    int[] timeArray = new int[]{
            2000,
            2500,
            3000};

    public void onClick(View v) {
        AnimationSet[] aSWheel = new AnimationSet[3];

        for (int i = 0; i < 3; i++) {
            int time = timeArray[i];

            // A non-numeric round field throws NumberFormatException here, which the try below
            // does not cover.
            int round = Integer.parseInt(((EditText) findViewById(R.id.edtRound)).getText().toString());
            Integer.parseInt(((EditText) findViewById(R.id.edtTimeIncrease)).getText().toString());

            int animStop[] = new int[3];
            try {
                // Fewer than three comma parts or a non-numeric part lands in the catch. All three
                // stops are range-checked before the first strip starts.
                String[] ar = key.split(",");

                animStop[0] = Integer.parseInt(ar[0]);
                animStop[1] = Integer.parseInt(ar[1]);
                animStop[2] = Integer.parseInt(ar[2]);

                if (Math.max(animStop[0], Math.max(animStop[1], animStop[2])) > 13
                        || Math.min(animStop[0], Math.min(animStop[1], animStop[2])) < 0) {
                    Toast.makeText(SlotActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(SlotActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();
                return;
            }

            aSWheel[i] = new AnimationSet(true);
            aSWheel[i].setInterpolator(new LinearInterpolator());
            aSWheel[i].setFillEnabled(true);
            aSWheel[i].setFillAfter(true);

            // Every strip waits 400 ms before its first round, and delayWheel then grows by time
            // so the rounds play back to back, each sliding from 0 to array[animStop[i]].
            int LOADING_TIME_BEFORE_FIRST_BLINK = (400);
            int delayWheel = LOADING_TIME_BEFORE_FIRST_BLINK;

            for (int j = 0; j < round; j++) {
                TranslateAnimation rAWheel = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, array[animStop[i]]);

                rAWheel.setStartOffset(delayWheel); //first animation of wheel will be as base.

                rAWheel.setDuration(time);

                delayWheel = delayWheel + time;
                aSWheel[i].addAnimation(rAWheel);

            }

            // All strips start in the same click, so the first one's start stands for the game
            // start, while the third, with the longest rounds, marks the finish.
            if (i == 0)
                aSWheel[i].setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation a) {
                        onGameAnimationStart();
                        startButtonBlink();
                    }

                    public void onAnimationRepeat(Animation a) {
                    }

                    public void onAnimationEnd(Animation a) {
                    }
                });
            else if (i == 2)
                aSWheel[i].setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation a) {
                    }

                    public void onAnimationRepeat(Animation a) {
                    }

                    public void onAnimationEnd(Animation a) {
                        onGameAnimationFinish();
                        stopButtonBlink();
                    }
                });

            findViewById(imageIds[i]).startAnimation(aSWheel[i]);
        }
    }

    int[] buttonResIds = {R.drawable.green_button, R.drawable.red_button, R.drawable.blue_button};

    /**
     * The first blinker tick runs BLINK_TIME (300 ms) after the spin starts; each tick then
     * reposts itself.
     */
    private void startButtonBlink() {
        handlerButtonBlink.postDelayed(buttonBlinker, BLINK_TIME);
    }

    /**
     * Restores each button to its own colour before cancelling, so no button is left on a shifted
     * colour.
     */
    private void stopButtonBlink() {
        for (int i = 0; i < 3; i++) {
            buttons[i].setImageResource(buttonResIds[i]);
        }
        handlerButtonBlink.removeCallbacks(buttonBlinker);
    }

    int BLINK_TIME = 300;

    int number = 0;

    Runnable buttonBlinker = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < 3; i++) {
                // Colours rotate one place per tick: with number 1, buttons 0, 1 and 2 show red,
                // blue and green.
                buttons[i].setImageResource(buttonResIds[(number + i) % 3]);
            }

            number++;

            if(number>1000) //to avoid increasing number. reset is fine.
                number = 0;

            handlerButtonBlink.postDelayed(buttonBlinker, BLINK_TIME);
        }
    };

}
