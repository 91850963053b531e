package belrato.com.tp.game;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.volley.toolbox.ImageLoader;

import it.gotoandplay.smartfoxclient.ISFSEventListener;
import it.gotoandplay.smartfoxclient.SFSEvent;
import it.gotoandplay.smartfoxclient.SmartFoxClient;
import it.gotoandplay.smartfoxclient.data.Room;
import it.gotoandplay.smartfoxclient.data.SFSObject;
import it.gotoandplay.smartfoxclient.data.SFSVariable;
import it.gotoandplay.smartfoxclient.data.User;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import belrato.com.tp.LoginPromptFBWeChatDialog;
import belrato.com.tp.R;
import belrato.com.tp.utils.DialogUtils;
import belrato.com.tp.utils.Utils;

public class BelratoGame extends FragmentActivity implements ISFSEventListener,
        LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface {

    private static UserListInRoom[] userListInCurrentRoom = new UserListInRoom[5];
    private SmartFoxClient mSFSClient;
    private String mSFSZoneName;
    private String mUserId;
    private String mPassword;
    private Room mRoom;
    private View[] mUsersLayoutArr;
    private int highlightNextTurn;
    ImageLoader mImageLoader;
    private int defaultConigRoom;
    private ibiboBelraTo ibiboBelraToObj;
    private PowerManager.WakeLock wakeLockVar = null;


    public final String EXTENSION_NAME = new String("ZoneManager2");

    private boolean jFailReceived;

    private SoundManager mSoundManager;
    private MyUserDetails myUserDetails = new MyUserDetails();

    private BelratoClubDetails belratoClubDetails = new BelratoClubDetails();

    private boolean mIsQuickPlay;
    private boolean isSwitchClicked;

    private int unpackedUser1,unpackedUser2,unpackedUserId1,unpackedUserId2;

    private void loginToZone() {
        printMethodName("loginToZone");
        if (mSFSClient != null) {
            if (mSFSClient.defaultZone == null) {
                // LOGIN IN ZONE
                mSFSClient.login(mSFSZoneName, mUserId, mPassword);
            } else if (!mSFSClient.defaultZone.equalsIgnoreCase(mSFSZoneName)) {
                // IF LOGGED IN, LOG OUT FIRST THEN LOGIN
                logoutFromZone();
                mSFSClient.login(mSFSZoneName, mUserId, mPassword);
            } else {
                // GET ROOM LIST
                mSFSClient.getRoomList();
            }

        } else {
            showFatalErrorDialog(getString(R.string.server_connect_failed_2));
        }
    }

    private void logoutFromZone() {
        printMethodName("logoutFromZone");
        Log.d("MY_LOG", "logoutFromZone");
        if (mSFSClient != null) {
            mSFSClient.logout();
        }
    }

    private void actionOnRoomListUpdate(SFSEvent event) {
        printMethodName("actionOnRoomListUpdate");
        if (mIsQuickPlay) {
            SFSObject sfsObject = new SFSObject();
            sfsObject.put("uAvatar", Utils.getPlayerImage(BelratoGame.this));
            mSFSClient.sendXtMessage(EXTENSION_NAME, "QuickPlay",
                    sfsObject, defaultConigRoom);
        } else {
            Map < Integer, Room > roomListMap = mSFSClient.getAllRooms();
            Set < Integer > roomListKeys = roomListMap.keySet();
            Iterator < Integer > roomListIterator = roomListKeys.iterator();

            int roomId = -1;
            while (roomListIterator.hasNext()) {
                Integer roomListKey = roomListIterator.next();
                Room room = roomListMap.get(roomListKey);
                if (room.isLimbo() == false && room.isPrivate() == false
                        && room.getUserCount() < room.getMaxUsers()) {
                    roomId = room.getId();
                }
            }
            if (roomId != -1) {
                goIntoRoom(roomId);
            }
        }
    }

    private void actionOnRoomLeft(SFSEvent event) {
        printMethodName("actionOnRoomLeft");
        if (jFailReceived) {
            jFailReceived = false;
            hideProgressDialog();
            zoomCardHide();
            DialogUtils.getDialog(this, getString(R.string.low_tp_cash), null,
                    getString(R.string.cancel),
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shutDown();
                            buyTpCashClicked(null);
                        }}, new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v){
                            shutDown();
                        }
                    });
        } else {
            shutDown();
        }
        // CLEAR LIST OF USERS IN CURRENT ROOM
        for (int i = 0; i < userListInCurrentRoom.length;i++) {
            userListInCurrentRoom[i] = null;
        }
    }

    private void actionOnJoinRoom(SFSEvent event) {
        printMethodName("actionOnJoinRoom");
        Log.e("Method Call", "Action on Join Room");

        isSwitchClicked = false;
        for (int itr = 0; itr < 5; itr++) {
            userListInCurrentRoom[itr] = new UserListInRoom();
        }

        // Room joined successfully
        mRoom = (Room) event.getParams().get("room");
        if (mRoom.getUserCount() < 3) {
            showProgressDialog(
                    getString(R.string.server_connect_wait_title),
                    getString(R.string.sfs_waiting_msg));
        }
        myUserDetails.setMyCurrentRoomId(mRoom.getId());

        Collection < User > usersInRoom = mRoom.getUserList().values();

        for (User user : usersInRoom) {
            if ((user.getId() != myUserDetails.getUserId())
                    && (user.getPlayerId() != -1)) {
                for (int itr1 = 0; itr1 < 5; itr1++) {
                    if (userListInCurrentRoom[itr1].getUserId() == 0) {
                        // Found the first available position to place the user,
                        // place.
                        userListInCurrentRoom[itr1].setUserId(user.getId());
                        userListInCurrentRoom[itr1].setUserGUID(user.getName());
                        userListInCurrentRoom[itr1].setSeatId(user.getPlayerId());
                        Map < String, SFSVariable > vars = user.getVariables();
                        Set < String > keys = vars.keySet();
                        Iterator < String > i = keys.iterator();
                        while (i.hasNext()) {
                            String key = i.next();
                            SFSVariable var = vars.get(key);
                            String val = var.getValue();
                            if (key.equalsIgnoreCase("score")) {
                                userListInCurrentRoom[itr1].setUserScore(Long.parseLong(val));
                            } else if (key.equalsIgnoreCase("iscore")) {
                                userListInCurrentRoom[itr1].setUserIScore(Long.parseLong(val));
                            } else if (key.equalsIgnoreCase("stats")) {
                                userListInCurrentRoom[itr1].setUserStats(val);
                            } else if (key.equalsIgnoreCase("displayName")) {
                                userListInCurrentRoom[itr1].setUserDisplayName(val);
                            } else if (key.equalsIgnoreCase("uAvatar")) {
                                userListInCurrentRoom[itr1].setUserDisplayImageLink(val);
                            }
                        }
                        break;
                    }
                }// FOR ITR1
            } else if (user.getId() == myUserDetails.getUserId()) {
                myUserDetails.setSeatId(user.getPlayerId());
                myUserDetails.setRelativeSeatId(0);
                Map < String, SFSVariable > vars = user.getVariables();
                Set < String > keys = vars.keySet();
                Iterator < String > i = keys.iterator();
                while (i.hasNext()) {
                    String key = i.next();
                    SFSVariable var = vars.get(key);
                    String val = var.getValue();
                    if (key.equalsIgnoreCase("score")) {
                        myUserDetails.setUserScore(Long.parseLong(val));
                    } else if (key.equalsIgnoreCase("iscore")) {
                        myUserDetails.setUserIScore(Long.parseLong(val));
                    } else if (key.equalsIgnoreCase("stats")) {
                        myUserDetails.setUserStats(val);
                    } else if (key.equalsIgnoreCase("displayName")) {
                        myUserDetails.setUserDisplayName(val);
                    } else if (key.equalsIgnoreCase("uAvatar")) {
                        myUserDetails.setUserDisplayImageLink(val);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUsersLayoutArr[0].setVisibility(View.VISIBLE);
                        ((TextView) mUsersLayoutArr[0].findViewById(R.id.txt_user_name))
                                .setText(Utils.shortenName(myUserDetails
                                        .getUserFirstName()));
                        String imageUrl = myUserDetails.getUserDisplayImage();
                        mImageLoader.get(imageUrl, ImageLoader.getImageListener((ImageView) mUsersLayoutArr[0].
                                        findViewById(R.id.img_user_pic),
                                R.drawable.profile_image_bg,
                                R.drawable.avatar_man));

                    }
                });
            }
        }

        for (int itr2 = 0; itr2 < 5; itr2++) {
            int itrTemp8 = itr2;
            myUserDetails.setRelativeSeats(userListInCurrentRoom[itrTemp8]);
            if(userListInCurrentRoom[itrTemp8].getRelativeSeatId() != -1){
                setUserInterfaceInfo(userListInCurrentRoom[itrTemp8]);
            }
        }

        // ready for game message
        SFSObject mSFSObject = new SFSObject();
        mSFSObject.putNumber("minCreditLimit",
                (belratoClubDetails.getEntryAmount() + 10));
        mSFSObject.putNumber("entryAmt", belratoClubDetails.getEntryAmount());
        mSFSObject.put("playerSrc", Utils.getPlayerSrc(BelratoGame.this));
        mSFSObject.put("uAvatar", Utils.getPlayerImage(BelratoGame.this));
        mSFSClient.sendXtMessage(EXTENSION_NAME, "ready", mSFSObject,
                myUserDetails.getMyCurrentRoomId());


    }

    private void setUserInterfaceInfo(final UserListInRoom userListInCurrentRoomTemp){
        printMethodName("setUserInterfaceInfo");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((userListInCurrentRoomTemp.getRelativeSeatId() >= 1)
                        && (userListInCurrentRoomTemp
                        .getRelativeSeatId() <= 5)) {
                    toggleUserFromTable(
                            mUsersLayoutArr[userListInCurrentRoomTemp
                                    .getRelativeSeatId()], true);
                    ((TextView) mUsersLayoutArr[userListInCurrentRoomTemp
                            .getRelativeSeatId()]
                            .findViewById(R.id.txt_user_name))
                            .setText(Utils
                                    .shortenName(userListInCurrentRoomTemp.getUserFirstName()));
                    String imageUrl = userListInCurrentRoomTemp.getUserDisplayImage();
                    mImageLoader.get(imageUrl, ImageLoader.getImageListener((ImageView) mUsersLayoutArr[userListInCurrentRoomTemp.getRelativeSeatId()].
                                    findViewById(R.id.img_user_pic),
                            R.drawable.avatar_man,
                            R.drawable.avatar_man));
                    ((TextView) mUsersLayoutArr[userListInCurrentRoomTemp
                            .getRelativeSeatId()].findViewById(R.id.txt_user_status))
                            .setText(getString(R.string.player_status_waiting));
                }

            }

        });
    }

    private void actionOnUserEnterRoom(SFSEvent event) {
        printMethodName("actionOnUserEnterRoom");
        if (myUserDetails.getMyCurrentRoomId() == ((Integer) event
                .getParams().get("roomId")).intValue()) {
            User user = (User) event.getParams().get("user");

            for (int itr = 0; itr < 5; itr++) {
                if ((userListInCurrentRoom[itr].getUserId() == 0)
                        && (user.getId() != myUserDetails.getUserId())
                        && (user.getPlayerId() != -1)) {
                    // Last user had left, add a new user at his palce
                    // Found the first available position to place the user,
                    mSoundManager.playSound(1);
                    userListInCurrentRoom[itr].setUserId(user.getId());
                    userListInCurrentRoom[itr].setUserGUID(user.getName());
                    userListInCurrentRoom[itr].setSeatId(user.getPlayerId());
                    Map < String, SFSVariable > vars = user.getVariables();
                    Set < String > keys = vars.keySet();
                    Iterator < String > i = keys.iterator();
                    while (i.hasNext()) {
                        String key = i.next();
                        SFSVariable var = vars.get(key);
                        String val = var.getValue();
                        if (key.equalsIgnoreCase("score")) {
                            userListInCurrentRoom[itr].setUserScore(Long.parseLong(val));
                        } else if (key.equalsIgnoreCase("iscore")) {
                            userListInCurrentRoom[itr].setUserIScore(Long.parseLong(val));
                        } else if (key.equalsIgnoreCase("stats")) {
                            userListInCurrentRoom[itr].setUserStats(val);
                        } else if (key.equalsIgnoreCase("displayName")) {
                            userListInCurrentRoom[itr].setUserDisplayName(val);
                        } else if (key.equalsIgnoreCase("uAvatar")) {
                            userListInCurrentRoom[itr].setUserDisplayImageLink(val);
                        }
                    }
                    myUserDetails.setRelativeSeats(userListInCurrentRoom[itr]);

                    setUserInterfaceInfo(userListInCurrentRoom[itr]);
                    userListInCurrentRoom[itr].setPackedCards(true);
                    break;
                }
            }// FOR LOOP.
        }
    }

    private void actionOnUserLeaveRoom(SFSEvent event) {
        printMethodName("actionOnUserLeaveRoom ,isSwitchClicked:"+isSwitchClicked);
        if(!isSwitchClicked) {
            if (myUserDetails != null
                    && (myUserDetails.getMyCurrentRoomId() == ((Integer) event.getParams().get("roomId")).intValue())) {
                if (myUserDetails.getUserGUID().equalsIgnoreCase(
                        (String) event.getParams().get("userName"))) {
                    // I HAVE LEFT THE ROOM MYSELF
                    resetUI();
                    leavingBelraTo();
                } else {
                    for (int itr = 0; itr < 5; itr++) {
                        if ((userListInCurrentRoom[itr].getRelativeSeatId() != -1)
                                && (userListInCurrentRoom[itr].getUserGUID()
                                .equalsIgnoreCase((String) event
                                        .getParams().get("userName")))) {
                            if ((userListInCurrentRoom[itr]
                                    .getRelativeSeatId() <= 5)
                                    && (userListInCurrentRoom[itr]
                                    .getRelativeSeatId() >= 1)) {
                                // Hide the particular user.
                                toggleUserFromTable(
                                        mUsersLayoutArr[userListInCurrentRoom[itr]
                                                .getRelativeSeatId()], false);
                                userListInCurrentRoom[itr].setUserId(0);
                                userListInCurrentRoom[itr].setUserGUID("");
                                userListInCurrentRoom[itr]
                                        .setUserDisplayImageLink("");
                                userListInCurrentRoom[itr].setSeatId(-1);
                                userListInCurrentRoom[itr].setRelativeSeatId(-1);
                                userListInCurrentRoom[itr].setAddFriend(false);
                                userListInCurrentRoom[itr].setPackedCards(true);
                                break;
                            }// relative seat is valid
                        }// userlistinroom is equal to event
                    }// for loop
                }
            }
        }
    }

    private void actionOnLogKO(SFSEvent event) {
        printMethodName("actionOnLogKO");
        String message = getString(R.string.sfs_login_error_general);
        if (ibiboBelraToObj.vipLoginError == 202) {
            message = getString(R.string.sfs_login_error_vip);
        }
        showFatalErrorDialog(message);
    }

    private void actionOnLogOK(SFSEvent event) {
        printMethodName("actionOnLogOK");
        myUserDetails.setUserGUID(ibiboBelraToObj.returnVariableString
                .get("guid"));
        myUserDetails
                .setUserDisplayName(ibiboBelraToObj.returnVariableString
                        .get("guid"));
        myUserDetails.setUserDisplayImageLink(Utils.getPlayerImage(BelratoGame.this));
        myUserDetails.setUserId(Integer.parseInt(ibiboBelraToObj.returnVariableString
                .get("userId")));
        defaultConigRoom = Integer.parseInt(ibiboBelraToObj.returnVariableString
                .get("defaultRoom"));
        belratoClubDetails.setClubVariables(ibiboBelraToObj.returnVariableString
                .get("combinedProperties"));
        fillTableInfo();
        myUserDetails.setMyNameOfClub(ibiboBelraToObj.returnVariableString
                .get("zone"));
        mSFSClient.defaultZone = ibiboBelraToObj.returnVariableString
                .get("zone");
        myUserDetails.setDailyBonus(ibiboBelraToObj.returnVariableString
                .get("dailyBonus"));

        showProgressDialog(getString(R.string.server_connect_wait_title),
                getString(R.string.sfs_wait_searching_table));
    }

    private void actionOnStart(SFSEvent event) {
        printMethodName("actionOnStart");
        belratoClubDetails.showPossible = false;
        if(!wakeLockVar.isHeld()){
            wakeLockVar.acquire();
        }
        hideProgressDialog();
        hideNotification();
        zoomCardHide();
        myUserDetails.setInGamePlayingTrue();
        for(int itr3 = 0;itr3<6;itr3++){
            ((TextView)mUsersLayoutArr[itr3].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_ready));
        }
        setGameVariablesForFreshGame();
        myUserDetails.setCardSeriesImage(
                ibiboBelraToObj.returnVariableString.get("ranks"),
                ibiboBelraToObj.returnVariableString.get("suits"));
        belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString
                .get("nextTurn")));
        highlightNextTurn = myUserDetails
                .getRelativeSeatToHighLight(belratoClubDetails.getNextTurn());
        belratoClubDetails.setStakes(Long.parseLong(ibiboBelraToObj.returnVariableString
                .get("tableStakes")));
        myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString
                .get("betAmount")));
        myUserDetails.setUserScore(myUserDetails.getUserScore()
                - myUserDetails.getMyBetAmount());
        ((TextView)findViewById(R.id.txt_cash_in_hand)).setText(""+myUserDetails.getUserScore());
        setPotValue();

        ((TextView)findViewById(R.id.txt_bet_amt)).setText(""+myUserDetails.getMyBetAmount());

        highlightNextTurn();

    }

    private void setGameVariablesForFreshGame(){
        printMethodName("setGameVariablesForFreshGame");
        myUserDetails.resetBlindPlayed();
        myUserDetails.resetCardSeen();
        myUserDetails.resetSideShowPlayed();
        setUnseenCards(true);
        ((ImageButton)findViewById(R.id.btn_chaal)).setImageResource(R.drawable.button_blind);
        for(int i=0;i<5;i++){
            userListInCurrentRoom[i].resetCardSeen();
            userListInCurrentRoom[i].resetUserGain();
            if(userListInCurrentRoom[i].getSeatId() != -1){
                userListInCurrentRoom[i].setPackedCards(false);
            }else{
                userListInCurrentRoom[i].setPackedCards(true);
            }
        }
        myUserDetails.setPackedCards(false);
        myUserDetails.resetCardSeen();
        myUserDetails.resetUserGain();

        findViewById(R.id.btn_raise).setEnabled(false);
        belratoClubDetails.setShow(false);

        unpackedUser1 = -1;
        unpackedUserId1 = -1;
        unpackedUser2 = -1;
        unpackedUserId2 = -1;
    }
}
