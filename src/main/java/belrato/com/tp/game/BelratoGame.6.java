package belrato.com.tp.game;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import it.gotoandplay.smartfoxclient.ISFSEventListener;
import it.gotoandplay.smartfoxclient.SFSEvent;
import java.util.Random;
import belrato.com.tp.LoginPromptFBWeChatDialog;
import belrato.com.tp.R;
import belrato.com.tp.utils.Utils;

public class BelratoGame extends FragmentActivity implements ISFSEventListener, LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface {


    private View mUsersLayoutArr[];


    /**
     * Relative seat of the player whose turn is next; 0 is this device's own seat, which is why
     * the bet amount label is only refreshed when it is 0.
     */
    private int highlightNextTurn;


    /**
     * These hold slot indices into userListInCurrentRoom (0 to 4), not user ids. Being static,
     * they are shared by every instance of this activity.
     */
    private static int showCardsUserId1, showCardsUserId2;
    private MyUserDetails myUserDetails = new MyUserDetails();
    private BelratoClubDetails belratoClubDetails = new BelratoClubDetails();
    /**
     * Five room slots; a slot may be null or hold a user id of 0 when the seat is vacant.
     */
    private static UserListInRoom[] userListInCurrentRoom = new UserListInRoom[5];


    private ibiboBelraTo ibiboBelraToObj;
    private Random randomGenerator;
    private Toast toast;
    private Dialog mShowDialog, mShowInviteDialog;

    private void showCardsAnimation(View card1, View card2, View card3, long interval) {
        try {
            printMethodName("showCardsAnimation");

            // Pivot is bottom-centre of each card (x 0.5, y 1.0 of its own size), so the left card
            // turns 30 degrees counter-clockwise and the right one 30 degrees clockwise about
            // their bases, fanning the hand open.
            RotateAnimation animationRotateRight = new RotateAnimation(0.0f, 30.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            RotateAnimation animationRotateLeft = new RotateAnimation(0.0f, -30.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    1.0f);
            animationRotateRight.setDuration(interval);
            animationRotateLeft.setDuration(interval);
            // Fill-after keeps both cards at their rotated angle once the animation ends instead
            // of snapping back.
            animationRotateLeft.setFillAfter(true);
            animationRotateRight.setFillAfter(true);

            // Only the outer cards move; card2 stays upright in the middle. A null card is
            // skipped, so a partial hand still animates.
            View cardLeft = card1;
            View cardRight = card3;

            if (cardLeft != null) {
                cardLeft.startAnimation(animationRotateLeft);

            }

            if (cardRight != null) {
                cardRight.startAnimation(animationRotateRight);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks one of the four chip images with equal chance. randomGenerator must be set before the
     * first call.
     */
    public int oneOfFour() {
        printMethodName("oneOfFour");
        int[] chipID = {R.drawable.chip_blue, R.drawable.chip_dark_green, R.drawable.chip_light_green,
                R.drawable.chip_red};
        int randomInt = randomGenerator.nextInt(4);
        return chipID[randomInt];
    }

    private void actionOnScoreUpdate(SFSEvent event) {

        printMethodName("actionOnScoreUpdate");
        // Another player's score: update the first matching occupied slot and stop. If no slot
        // matches, nothing is changed.
        if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId")) != myUserDetails.getUserId()) {
            for (int j = 0; j < 5; j++) {
                if (userListInCurrentRoom[j] != null) {
                    if (userListInCurrentRoom[j].getUserId() == Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId"))) {

                        userListInCurrentRoom[j].resetUserStats(ibiboBelraToObj.returnVariableString.get("combinedStats"));
                        userListInCurrentRoom[j].setUserScore(Long.parseLong(ibiboBelraToObj.returnVariableString.get("score")));
                        return;
                    }
                }
            }

        } else {
            // Stats are only replaced when the event carries them. Score and bonus are always
            // taken.
            String combinedStats = ibiboBelraToObj.returnVariableString.get("combinedStats");
            if (combinedStats != null) {
                myUserDetails.resetUserStats(combinedStats);
            }
            myUserDetails.setUserScore(Long.parseLong(ibiboBelraToObj.returnVariableString.get("score")));
            myUserDetails.setExtraBonus(ibiboBelraToObj.returnVariableString.get("bonus"));

            ((TextView) findViewById(R.id.txt_cash_in_hand)).setText("" + myUserDetails.getUserScore());
        }

    }


    private void actionOnSeen(SFSEvent event) {
        printMethodName("actionOnSeen");
        // Bet amount is betAmount times blindStatus, capped at the club limit. For example, 100 x
        // 2 = 200 is kept under a limit of 500, but becomes 150 under a limit of 150. The first
        // factor is a long, so the product is computed as a long.
        if (Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")) <= belratoClubDetails.getMaxBetLimit()) {

            myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                    Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
        } else {
            myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
        }


        // Every matching seat is marked seen. A zero user id marks a vacant seat and is never
        // matched. All five slots are read as non-null here.
        for (int itr3 = 0; itr3 < 5; itr3++) {
            if (userListInCurrentRoom[itr3].getUserId() != 0 && Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId")) == userListInCurrentRoom[itr3].getUserId()) {
                userListInCurrentRoom[itr3].setCardSeen();
                setSeatSeen(userListInCurrentRoom[itr3].getRelativeSeatId());
            }
        }

    }


    /**
     * Replaces this user's hand with the new ranks and suits and charges the switch fee. If
     * parsing fails part way, the steps already done stay applied.
     */
    private void actionOnSwitch(SFSEvent event) {
        try {
            String r = ibiboBelraToObj.returnVariableString.get("ranks");

            String s = ibiboBelraToObj.returnVariableString.get("suits");

            String amount = ibiboBelraToObj.returnVariableString.get("switchAmount");

            myUserDetails.setCardSeriesImage(r, s);

            // The card series is a "#"-separated list, one entry per card.
            String[] cardArrayTemp = myUserDetails.getCardSeriesImage().split("#");

            setSwitchCards(cardArrayTemp);

            long switchAmount = Long.parseLong(amount);

            // Example: a score of 5000 and a switch amount of 200 leave 4800 in hand.
            long cashInHand = myUserDetails.getUserScore() - switchAmount;

            myUserDetails.setUserScore(cashInHand);

            ((TextView) findViewById(R.id.txt_cash_in_hand)).setText("" + myUserDetails.getUserScore());

            // The switch button is shown again 1000 ms later, posted on the button's own queue.
            mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(View.VISIBLE);
                }
            }, 1000);

        } catch (Exception e) // Catch the exception
        {
            e.printStackTrace(); // Print the exception
        }
    }

    public void displayToast(String toastString) {
        // Cancel any toast still on screen, so a new message replaces it rather than queueing
        // behind it.
        killToast();
        if (this != null) {
            toast = Toast.makeText(this, toastString, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    public void killToast() {
        if (toast != null) {
            toast.cancel();
        }
    }


    private void setSeatSeen(int tempRelativeSeat) {
        // Only seats 1 to 5 are updated; seat 0, this user's own seat, is left alone.
        if (tempRelativeSeat >= 1 && tempRelativeSeat <= 5) {
            ((TextView) mUsersLayoutArr[tempRelativeSeat].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_cards_seen));
        }
    }

    private void setPotValue() {
        printMethodName("setPotValue");
        ((TextView) findViewById(R.id.txt_pot_value)).setText("Rs. " + belratoClubDetails.getStakes());

    }

    /**
     * Adds the parsed amount to the pot. A value that is not numeric is ignored and the pot stays
     * as it was.
     */
    private void increasePortValue(String value) {
        try {
            belratoClubDetails.setStakes(belratoClubDetails.getStakes() + Integer.parseInt(value));

            ((TextView) findViewById(R.id.txt_pot_value)).setText("Rs. " + belratoClubDetails.getStakes());
        } catch (Exception e) {
        }


    }

    /**
     * Dispatches on the "type" variable: invite, accept, reject or impossible. Any other type
     * changes nothing.
     */
    private void actionOnShow(SFSEvent event) {
        printMethodName("actionOnShow");
        if (ibiboBelraToObj.returnVariableString.get("type").equals("invite")) {

            // On an invite, the previous bet goes into the pot before the seat labels are updated.
            belratoClubDetails.setLastBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
            belratoClubDetails.setStakes(belratoClubDetails.getStakes() + belratoClubDetails.getLastBetAmount());
            setPotValue();

            // Invite aimed at this user: remember the initiator's slot, show their call amount on
            // their seat, then ask whether to accept.
            if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("target")) == myUserDetails.getUserId()) {
                for (int itr3 = 0; itr3 < 5; itr3++) {
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId1 = itr3;

                        ((TextView) mUsersLayoutArr[userListInCurrentRoom[itr3].getRelativeSeatId()]
                                .findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_chaal) + Utils.formatMoney(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet"))));
                        break;
                    }
                }
                mShowInviteDialog = getShowCardInvitationDialog();
                mShowInviteDialog.show();
            } else if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) == myUserDetails.getUserId()) {

                ((TextView) mUsersLayoutArr[0]
                        .findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_chaal) + Utils.formatMoney(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet"))));
            }
        } else if (ibiboBelraToObj.returnVariableString.get("type").equals("accept")) {
            // Last turn must be taken from highlightNextTurn before it is overwritten below, so
            // the chip animation plays at the seat that just acted.
            belratoClubDetails.setLastTurn(highlightNextTurn);
            showChipAnimation(belratoClubDetails.getLastTurn());
            belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
            highlightNextTurn = myUserDetails.getRelativeSeatToHighLight(belratoClubDetails.getNextTurn());


            if (Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                    Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")) <= belratoClubDetails.getMaxBetLimit()) {

                myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                        Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
            } else {
                myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
            }

            if (highlightNextTurn == 0) {
                ((TextView) findViewById(R.id.txt_bet_amt)).setText("" + myUserDetails.getMyBetAmount());
            }

            belratoClubDetails.setLastBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));

            // The cards revealed are the opponent's. If this user started the show they belong to
            // the target, otherwise to the initiator.
            if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("winnerid")) == myUserDetails.getUserId()) {
                int itr3 = 0;
                for (itr3 = 0; itr3 < 5; itr3++) {
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("loserid")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId2 = itr3;

                        if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) == myUserDetails.getUserId()) {
                            userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("targetranks"),
                                    ibiboBelraToObj.returnVariableString.get("targetsuits"));
                        } else {
                            userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("initiatorranks"),
                                    ibiboBelraToObj.returnVariableString.get("initiatorsuits"));
                        }

                        ((TextView) mUsersLayoutArr[userListInCurrentRoom[itr3].getRelativeSeatId()].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_packd));
                        userListInCurrentRoom[itr3].setPackedCards(true);

                        break;
                    }

                }
                mShowDialog = getShowCardWinnerDialog(showCardsUserId2);
                mShowDialog.show();
            } else if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("loserid")) == myUserDetails.getUserId()) {
                // The loser can no longer switch cards, so the button is hidden.
                mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(View.GONE);
                int itr3 = 0;
                for (itr3 = 0; itr3 < 5; itr3++) {
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("winnerid")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId1 = itr3;
                        if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) == myUserDetails.getUserId()) {
                            userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("targetranks"),
                                    ibiboBelraToObj.returnVariableString.get("targetsuits"));
                        } else {
                            userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("initiatorranks"),
                                    ibiboBelraToObj.returnVariableString.get("initiatorsuits"));
                        }

                        break;
                    }

                }
                mShowDialog = getShowCardLoserDialog(showCardsUserId1);
                mShowDialog.show();
            } else {

                // Bystander case: no break, because both the winner and the loser slots must be
                // found in the same pass.
                for (int itr3 = 0; itr3 < 5; itr3++) {
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("winnerid")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId1 = itr3;
                    }
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("loserid")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId2 = itr3;

                        ((TextView) mUsersLayoutArr[userListInCurrentRoom[itr3].getRelativeSeatId()].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_packd));
                        userListInCurrentRoom[itr3].setPackedCards(true);
                    }
                }
                // Only players still in the hand see the result dialog.
                if (myUserDetails.getInGamePlaying()) {
                    mShowDialog = getShowCardOtherDialog(showCardsUserId1, showCardsUserId2);
                    mShowDialog.show();
                }
            }
            // With exactly two unpacked players left, show is allowed on the next turn.
            if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("unpacked")) == 2) {
                // if show is possible in the next turn. Then enable show/sideshow buttons
                possibilityForShow();
                belratoClubDetails.setShow(true);
            }
            highlightNextTurn();

        } else if (ibiboBelraToObj.returnVariableString.get("type").equals("reject")) {
            belratoClubDetails.setLastTurn(highlightNextTurn);
            showChipAnimation(belratoClubDetails.getLastTurn());
            belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
            highlightNextTurn = myUserDetails.getRelativeSeatToHighLight(belratoClubDetails.getNextTurn());

            if (Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                    Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")) <= belratoClubDetails.getMaxBetLimit()) {

                myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                        Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
            } else {
                myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
            }

            if (highlightNextTurn == 0) {
                ((TextView) findViewById(R.id.txt_bet_amt)).setText("" + myUserDetails.getMyBetAmount());
            }

            belratoClubDetails.setLastBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
            // The rejection notice goes to the targeted player, and never when a user targets
            // themselves.
            if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) != myUserDetails.getUserId() &&
                    Integer.parseInt(ibiboBelraToObj.returnVariableString.get("target")) == myUserDetails.getUserId()) {
                for (int itr3 = 0; itr3 < 5; itr3++) {
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("target")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId2 = itr3;
                        break;
                    }

                }
                Context context = getApplicationContext();
                CharSequence text = getString(R.string.sideshow_rejected);
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
            highlightNextTurn();
        } else if (ibiboBelraToObj.returnVariableString.get("type").equals("impossible")) {
            // An impossible side show still adds the previous bet to the pot.
            belratoClubDetails.setLastTurn(highlightNextTurn);
            showChipAnimation(belratoClubDetails.getLastTurn());

            belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
            highlightNextTurn = myUserDetails.getRelativeSeatToHighLight(belratoClubDetails.getNextTurn());
            belratoClubDetails.setLastBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
            belratoClubDetails.setStakes(belratoClubDetails.getStakes() + belratoClubDetails.getLastBetAmount());
            setPotValue();

            if (Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                    Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")) <= belratoClubDetails.getMaxBetLimit()) {

                myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                        Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
            } else {
                myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
            }

            if (highlightNextTurn == 0) {
                ((TextView) findViewById(R.id.txt_bet_amt)).setText("" + myUserDetails.getMyBetAmount());
            }

            belratoClubDetails.setLastBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));

            // Only the player who asked for the side show is told it was not possible.
            if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) == myUserDetails.getUserId()) {
                Context context = getApplicationContext();
                CharSequence text = getString(R.string.sideshow_blind_not_possible);
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
            highlightNextTurn();

        }
    }


}
