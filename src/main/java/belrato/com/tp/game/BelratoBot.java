/*
 * Runs an Android activity that plays a multi-seat betting card game with no user at the screen,
 * talking to a SmartFoxServer zone extension. onCreate reads the credentials, zone and quick-play
 * flag from the intent, registers listeners and connects on a background thread. A successful
 * connection triggers the zone login. The room-list update then either asks for QuickPlay or joins
 * a free public room, and joining sends a "ready" message. handleEvent moves every server event
 * onto the UI thread and routes extension responses by the command parsed into the shared
 * ibiboBelraTo instance. Game state is shared through myUserDetails, belratoClubDetails and the
 * static five-slot userListInCurrentRoom array, while turn, abuse-report and restart timers act
 * when a turn or a round runs out.
 */
package belrato.com.tp.game;

import android.app.Activity;
import android.os.Bundle;

import it.gotoandplay.smartfoxclient.ISFSEventListener;
import it.gotoandplay.smartfoxclient.SFSEvent;
import it.gotoandplay.smartfoxclient.SmartFoxClient;
import it.gotoandplay.smartfoxclient.data.Room;
import it.gotoandplay.smartfoxclient.data.SFSObject;
import it.gotoandplay.smartfoxclient.data.SFSVariable;
import it.gotoandplay.smartfoxclient.data.User;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import belrato.com.tp.R;

public class BelratoBot extends Activity implements ISFSEventListener{

	/**
	 * Parser set in preSetup. handleEvent calls getEventVariables on it before reading
	 * ibiboBelraToCommand and returnVariableString, so every extension handler below reads its
	 * fields from the event parsed last.
	 */
	private ibiboBelraTo ibiboBelraToObj;
	
	public static final String GAME_HELP =  "GAME_HELP";
	/**
	 * Intent extra keys that onCreate uses to read the login credentials, the zone and the
	 * quick-play flag. The flag is stored under the text "SFS_QUICK_PLAY".
	 */
	public static final String SFS_USER_ID =  "SFS_USER_ID";
	public static final String SFS_PASSWORD =  "SFS_PASSWORD";
	public static final String SFS_ZONE_NAME =  "SFS_ZONE_NAME";
	public static final String IS_QUICK_PLAY = "SFS_QUICK_PLAY";
	
	private MyUserDetails 		myUserDetails = new MyUserDetails ();
	private BelratoClubDetails belratoClubDetails = new BelratoClubDetails ();
	
	/**
	 * Five opponent slots, static so they are shared by every instance of this activity. A slot
	 * whose user id is 0 is free. The slots are null until the first onJoinRoom and again after
	 * onRoomLeft, so handlers that index them without a null check need a joined room.
	 */
	private static UserListInRoom userListInCurrentRoom[] = new UserListInRoom[5];

	private SmartFoxClient mSFSClient;
	private String mUserId;
	private String mPassword;
	private String mSFSZoneName;
	private Room mRoom;
	private SFSObject mSFSObject;
	/**
	 * Extension name passed as the first argument of every sendXtMessage call in this class.
	 */
	public final String EXTENSION_NAME = new String ("ZoneManager2");

	private boolean 	mIsQuickPlay  = false;
	/**
	 * Room id used as the target of the QuickPlay request. It starts at 147 and is replaced by the
	 * defaultRoom value from logOK.
	 */
	private int 		defaultConigRoom = 147;

	/**
	 * Relative seat of the player to act, derived from the absolute nextTurn by
	 * getRelativeSeatToHighLight. The switch in highlightNextTurn reads 0 as this client, 1 to 5
	 * as opponents and -1 as nobody.
	 */
	private int highlightNextTurn;
	/**
	 * Set by actionOnJFail when the server sends the jFail command.
	 */
	private boolean jFailReceived = false;

	/**
	 * Count of own turns that timed out in a row. Timer.onFinish adds one, every button action
	 * resets it, and the third timeout leaves the room.
	 */
	private int timer_hit_count = 0;
	/**
	 * Argument codes for change_timer_count. That method declares local copies with the same
	 * values.
	 */
	private final int reset =  0;
	private final int increment = 1;

	/**
	 * Static timers, so handlers and onDestroy can cancel the running instance before a new one
	 * replaces it. highlightNextTurn builds a fresh turnTimeCounter on every turn.
	 */
	static Timer turnTimeCounter ;
	static WaitForNextGameTimer finalShowTimer;
	static RAbuseTimer rAbuseTimeCounter;

	/**
	 * Slot indexes and user ids of the last two unpacked players, filled by possibilityForShow (6
	 * marks this client). They are reset to -1 at each fresh game.
	 */
	private int unpackedUser1 = -1;
	private int unpackedUser2 = -1;
	private int unpackedUserId1 = -1;
	private int unpackedUserId2 = -1;
	/**
	 * Slot indexes of the players taking part in a show, as recorded by actionOnShow.
	 */
	private static int showCardsUserId1;
	private static int showCardsUserId2;	
	/**
	 * Set by checkForcedShow. While it is true, WaitForNextGameTimer clears it and calls
	 * nextActivity once less than 12 seconds remain.
	 */
	private boolean userForcedShow = false;

	/**
	 * Values for the "code" field of a show message. sideShowButtonClicked sends only
	 * INVITE_FOR_SHOWCARDS.
	 */
	public final int INVITE_FOR_SHOWCARDS = 0;
	public final int ACCEPT_SHOWCARDS = 1;
	public final int REJECT_SHOWCARDS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras must be read before connectToServer, because the login triggered by the
		// connection uses mUserId, mPassword and mSFSZoneName. A missing string extra leaves its
		// field null, and a missing flag defaults to false.
		mUserId 	= getIntent().getStringExtra(SFS_USER_ID);
		mPassword 	= getIntent().getStringExtra(SFS_PASSWORD);		
		mSFSZoneName = getIntent().getStringExtra(SFS_ZONE_NAME);
		mIsQuickPlay = getIntent().getBooleanExtra(IS_QUICK_PLAY, false);

		preSetup();
		connectToServer();
	}



	private void preSetup(){
		
		// Must run before setupSFS and connectToServer, because the event handlers use this parser
		// and connectToServer uses the client that setupSFS creates.
		ibiboBelraToObj = ibiboBelraTo.getObjectInstance();

		setupSFS();
	}


	// Sets up the SFS Listeners
	private void setupSFS() {

		mSFSClient = new SmartFoxClient(true);

		// Listeners are attached before connect so the onConnection event is not missed. onDestroy
		// removes the same eleven event names. onPublicMessage and onJoinRoomError reach
		// handleEvent but trigger no action there.
		mSFSClient.addEventListener("onConnection", 			this);
		mSFSClient.addEventListener("onConnectionLost", 		this);

		mSFSClient.addEventListener("onLogin", 				this);

		mSFSClient.addEventListener("onRoomListUpdate", 		this);
		mSFSClient.addEventListener("onJoinRoom", 			this);

		mSFSClient.addEventListener("onUserEnterRoom", 		this);
		mSFSClient.addEventListener("onUserLeaveRoom", 		this);

		mSFSClient.addEventListener("onRoomLeft", 			this);

		mSFSClient.addEventListener("onExtensionResponse", 	this);
		mSFSClient.addEventListener("onPublicMessage",		this);

		mSFSClient.addEventListener("onJoinRoomError",		this);

	}

	/*******************************************************************************************************/
	//Handles menu commands


	public void seeCardsButtonClicked() {
		// Marks the cards seen and doubles the stake, as a seen player bets twice the blind. If
		// the doubled value breaks the club limit, the stake is set to the maximum instead, unless
		// that maximum is -1, in which case the stake is left unchanged. Example: bet 20 with
		// limit 30 gives 40, which exceeds the limit, so the stake becomes 30.
		myUserDetails.setCardSeen();	
		String image_series[] =  myUserDetails.getCardSeriesImage().split("#");

		if(!belratoClubDetails.exceedsBetLimit(myUserDetails.getMyBetAmount()*2))
			myUserDetails.setMyBetAmount(myUserDetails.getMyBetAmount()*2);		
		
		else if(belratoClubDetails.getMaxBetLimit() != -1)
			myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
			
		// The "seen" request carries an empty payload. The server's "seen" reply, handled in
		// actionOnSeen, sets the stake again from betAmount and blindStatus.
		mSFSObject = new SFSObject();
		mSFSClient.sendXtMessage(EXTENSION_NAME, "seen", mSFSObject, myUserDetails.getMyCurrentRoomId());

	}

	public void chaalButtonClicked () {
		// Any deliberate action clears the run of timed-out turns.
		change_timer_count(reset);
		// A move needs a score strictly above the stake. Otherwise the bot packs.
		if(myUserDetails.getUserScore() > myUserDetails.getMyBetAmount()){
			mSFSObject = new SFSObject();
			// With cards unseen, the bot bets blind until getBlindPlayed reaches getMaxBlind.
			// After that it sees its cards instead of betting, and that turn sends "seen" and no
			// "move".
			if(!myUserDetails.getCardsSeen ()){
				if(myUserDetails.getBlindPlayed () < belratoClubDetails.getMaxBlind()){

					if(myUserDetails.getUserScore()- myUserDetails.getMyBetAmount() >= 0){
						mSFSObject.put("type", "blind");
						mSFSObject.putNumber("amt", myUserDetails.getMyBetAmount());
						// The score is lowered locally before the move is sent. A later sUpdate
						// from the server overwrites it through actionOnScoreUpdate.
						myUserDetails.setUserScore(myUserDetails.getUserScore()- myUserDetails.getMyBetAmount());

						// Signed text is stake#blind#userId. Example: stake 20 and user 7 give
						// "20#blind#7", which getMD5 turns into 32 uppercase hex digits sent as
						// "msg".
						String string_to_md5 = Long.toString(myUserDetails.getMyBetAmount())+"#blind#"+Integer.toString(myUserDetails.getUserId());

						String msdToSend = new String ();
						try {
							msdToSend = getMD5(string_to_md5);
						} catch (Exception e) {

						}

						mSFSObject.put("msg",msdToSend );


						// The blind count goes up only after a blind move has been built, and it
						// is what the getMaxBlind check above compares against.
						myUserDetails.setBlindPlayed ();


						mSFSClient.sendXtMessage(EXTENSION_NAME, "move", mSFSObject, myUserDetails.getMyCurrentRoomId());
					}
					else sendingReportAbuse("myTimer", myUserDetails.getSeatId(),0,0);}
				else {

					//****** seecards
					myUserDetails.setCardSeen();	
					String image_series[] =  myUserDetails.getCardSeriesImage().split("#");

					if(!belratoClubDetails.exceedsBetLimit(myUserDetails.getMyBetAmount()*2))
						myUserDetails.setMyBetAmount(myUserDetails.getMyBetAmount()*2);
					else if(belratoClubDetails.getMaxBetLimit() != -1)
						myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
					

					mSFSObject = new SFSObject();
					mSFSClient.sendXtMessage(EXTENSION_NAME, "seen", mSFSObject, myUserDetails.getMyCurrentRoomId());

					//***** seecards ends
				}}

			else{
				if(myUserDetails.getUserScore()-myUserDetails.getMyBetAmount() >= 0){
					myUserDetails.setUserScore(myUserDetails.getUserScore() - myUserDetails.getMyBetAmount());
					mSFSObject.put("type", "chaal");
					mSFSObject.putNumber("amt", myUserDetails.getMyBetAmount());

					// Same signature scheme as the blind move, with "chaal" in the middle.
					// Example: stake 40 and user 7 give "40#chaal#7".
					String string_to_md5 = Long.toString(myUserDetails.getMyBetAmount())+"#chaal#"+Integer.toString(myUserDetails.getUserId());

					String msdToSend = new String ();
					try {
						msdToSend = getMD5(string_to_md5);
					} catch (Exception e) {

					}

					mSFSObject.put("msg",msdToSend );

					mSFSClient.sendXtMessage(EXTENSION_NAME, "move", mSFSObject, myUserDetails.getMyCurrentRoomId());


				}else
					sendingReportAbuse("myTimer", myUserDetails.getSeatId(),0,0);}

		}else 
			packMessage();


	}

	/**
	 * A side show is requested only when the cards are seen or when showPossible is set because
	 * two players remain. If neither holds, nothing is sent, and a score not above the stake packs
	 * as in chaal.
	 */
	public void sideShowButtonClicked () {
		change_timer_count(reset);
		if(myUserDetails.getUserScore() > myUserDetails.getMyBetAmount()){
			if(myUserDetails.getCardsSeen() || belratoClubDetails.showPossible){

				if(myUserDetails.getUserScore()-myUserDetails.getMyBetAmount() >= 0){
					myUserDetails.setUserScore(myUserDetails.getUserScore()- myUserDetails.getMyBetAmount());

					mSFSObject = new SFSObject();
					mSFSObject.put("type", "show");
					mSFSObject.putNumber("amt", myUserDetails.getMyBetAmount());
					mSFSObject.putNumber("code", INVITE_FOR_SHOWCARDS);
					// "t" carries the absolute seat of the next player, who is the one invited to
					// compare cards. "oppId" -1 and code 0 go in the signature in the same order.
					mSFSObject.putNumber("t", belratoClubDetails.getNextTurn());
					mSFSObject.putNumber("oppId", -1);

					// Example: stake 40, next turn 3 and user 7 sign "40#0#3#-1#7".
					String string_to_md5 = Long.toString(myUserDetails.getMyBetAmount())+"#0#"+ belratoClubDetails.getNextTurn()+"#-1#" + myUserDetails.getUserId();

					String msdToSend = new String ();
					try {
						msdToSend = getMD5(string_to_md5);
					} catch (Exception e) {

					}

					// Recorded so that a turn timeout after this request reports sideShowSent 1
					// instead of adding to the timeout count.
					myUserDetails.setSideShowSent(true);

					mSFSObject.put("msg",msdToSend );


					mSFSClient.sendXtMessage(EXTENSION_NAME, "show", mSFSObject, myUserDetails.getMyCurrentRoomId());
					if (!belratoClubDetails.getShow()){}

				}else
					sendingReportAbuse("myTimer", myUserDetails.getSeatId(), 0, 0);


			}
		}
		else packMessage();
	} 


	public void change_timer_count(int value){
		final int increment = 1;
		final int reset =  0;
		// reset (0) clears the count and increment (1) adds one. Any other value is ignored.
		// Example: three own turns expire with no button action between them, so the third call
		// resets the UI and leaves the room.
		switch (value) {
		case reset:
			timer_hit_count = 0;
			break;
		case increment:
			timer_hit_count++;
			if(timer_hit_count == 3){
				resetUI();
				leavingBelraTo();
			}
			break;
		}
	}

	private void resetUI(){

	}

	private void leavingBelraTo() 
	{
		try 
		{
			// Leaves through the server when connected to a real room, and the server's onRoomLeft
			// then logs out via actionOnRoomLeft. Otherwise, or if anything throws, it logs out
			// directly.
			Room currentRoom = mSFSClient.getActiveRoom();
			if (  mSFSClient.isConnected() && currentRoom != null && !currentRoom.isLimbo() ) 
			{
				mSFSClient.leaveRoom( myUserDetails.getMyCurrentRoomId() );
			} 
			else 
			{
				shutDown ();
			}
		} 
		catch (Exception e) 
		{
			shutDown ();
		}
	}

	public void shutDown() {

		// Logout runs on its own thread to keep network work off the UI thread. Any failure is
		// dropped.
		new Thread() {

			@Override
			public void run() {
				try {
					mSFSClient.logout();
				} catch (Exception e) {}
			}
		}.start();

	}

	public void raiseButtonClicked() {

		// Doubling happens only when the doubled stake stays within the club limit and below the
		// score. Otherwise the stake becomes the maximum only if the score itself breaks the
		// limit, and is otherwise left as is. Example: stake 50 and score 90 give 100, which is
		// not below 90, so with a limit of 200 the stake stays 50.
		if(belratoClubDetails.exceedsBetLimit(myUserDetails.getMyBetAmount()*2)|| myUserDetails.getMyBetAmount()*2 >= myUserDetails.getUserScore()){
			if(belratoClubDetails.exceedsBetLimit(myUserDetails.getUserScore()))
				myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
			
		}else
			myUserDetails.setMyBetAmount(myUserDetails.getMyBetAmount()*2);

		
	}

	public void unRaiseButtonClicked() {
		// Integer halving drops any odd remainder, so 25 becomes 12 and a stake of 1 becomes 0.
		// Raise then unraise restores the stake only when the raise was a plain doubling.
		myUserDetails.setMyBetAmount(myUserDetails.getMyBetAmount()/2);

	}

	public void packButtonClicked() {
		change_timer_count(reset);
		packMessage();
	}

	private String getMD5(String pass) throws NoSuchAlgorithmException{
		// Hashes the platform-default bytes of the text. BigInteger with sign 1 reads the digest
		// as a positive number, and %032X pads it to 32 uppercase hex digits, so leading zero
		// bytes are kept.
		MessageDigest digest=MessageDigest.getInstance("MD5");
		byte[] input=pass.getBytes();
		digest.update(input, 0, input.length);
		BigInteger magnitude = new BigInteger(1, digest.digest());

		return String.format("%1$032X", magnitude);

	}

	private void sendingReportAbuse(String tName, int t, int cashAvailable, int sideShowSentOrNot){

		// Builds a fresh payload in the shared mSFSObject. "t" is a seat id, and cashAvailable and
		// sideShowSent are the 0 or 1 flags the callers pass.
		mSFSObject = new SFSObject();
		mSFSObject.put("tName", tName);
		mSFSObject.putNumber("sideShowSent", sideShowSentOrNot);
		mSFSObject.putNumber("t", t);
		mSFSObject.putNumber("cashAvailable", cashAvailable);

		mSFSClient.sendXtMessage(EXTENSION_NAME, "rAbuse", mSFSObject, myUserDetails.getMyCurrentRoomId());
	}

	public void packMessage(){
		try {
			// The local packed flag is set before sending, so later handlers treat this client as
			// out of the hand even before the server confirms.
			myUserDetails.setPackedCards(true);

			mSFSObject = new SFSObject();
			mSFSClient.sendXtMessage(EXTENSION_NAME, "pack", mSFSObject, myUserDetails.getMyCurrentRoomId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*******************************************************************************************************/
	// SFS Methods

	private void connectToServer() { 

		// Connects on a background thread because Android forbids network calls on the main
		// thread. The port and host come from string resources, and BlueBox fallback is set to the
		// same host on port 443. A bad port string or a failed connect is swallowed, with no
		// retry.
		final SmartFoxClient sfs = this.mSFSClient;

		new Thread() {
			@Override
			public void run() {
				try {
					int serverPort = Integer.parseInt(getResources().getString(R.string.BelratoPort));
					String server_link = getResources().getString(R.string.KathmanduServer);
					mSFSClient.blueBoxIpAddress = server_link;
					mSFSClient.blueBoxPort = 443;

					sfs.connect(server_link, serverPort); 
				} catch (Exception e) {}

			}
		}.start();
	}


	@Override
	public void handleEvent(final SFSEvent event) {

		// Client callbacks arrive off the UI thread, so each one is posted to the UI thread and
		// the handlers run one at a time there. The timer callbacks below still run on their own
		// threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (event.getName().equals("onConnection"))
					actionOnConnection(event);
				else if (event.getName().equals("onConnectionLost"))
					actionOnConnectionLost(event);
				else if (event.getName().equals("onLogin"))
					actionOnLogin(event);
				else if (event.getName().equals("onRoomListUpdate"))
					actionOnRoomListUpdate(event);
				else if (event.getName().equals("onRoomLeft"))
					actionOnRoomLeft(event);
				else if (event.getName().equals("onJoinRoom"))
					actionOnJoinRoom(event);
				else if (event.getName().equals("onJoinRoomError")){


				}

				else if (event.getName().equals("onUserEnterRoom"))
					actionOnUserEnterRoom(event);
				else if (event.getName().equals("onUserLeaveRoom"))
					actionOnUserLeaveRoom(event);
				else if (event.getName().equals("onExtensionResponse")){
					// Any exception in parsing or in a handler is swallowed here, so a malformed
					// field stops that handler partway and leaves the state partly updated.
					try {

						// Must come first, because it fills the command and field map that every
						// branch below reads.
						ibiboBelraToObj.getEventVariables(event);


						if (ibiboBelraToObj.ibiboBelraToCommand.equals("logKO")){
							actionOnLogKO(event);

						}
						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("logOK")){
							actionOnLogOK(event);

						}


						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("start")){
							actionOnStart(event);

						}
						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("wait")){
							actionOnWait(event);

						}
						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("pack")){
							actionOnPack(event);

						}
						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("updateTurns")){
							actionOnUpdateTurns(event);
						}
						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("rAbuse")){
							actionOnRAbuse(event);
						}
						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("move")){
							actionOnMove(event);
						}

						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("sUpdate")){
							actionOnScoreUpdate(event);
						}
						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("seen")){
							actionOnSeen(event);
						}
						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("show")){
							actionOnShow(event);
						}
						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("gOver")){
							actionOnGameOver(event);
						}

						else if (ibiboBelraToObj.ibiboBelraToCommand.equals("jFail")){
							actionOnJFail(event);
						}

					} catch (Exception e) {}
				}



			}
		});

	}


	/***********************************************************************************************/
	// Server Event Methods


	private void actionOnConnection(SFSEvent event) {

		// Only a successful connection leads on to login. A failure does nothing and is not
		// retried.
		if (event.getParams().getBool("success")) 
		{
			loginToZone();
		}

	}

	private void actionOnConnectionLost(SFSEvent event) {

	}

	private void actionOnLogin(SFSEvent event)
	{
		// Of the failed logins, only the "zone is full" error disconnects. Other errors leave the
		// connection open.
		if (! event.getParams().getBool("success") ) 
		{
			if(event.getParams().getString("error").equalsIgnoreCase("Sorry, this zone is full!"))
				mSFSClient.disconnect();
		}
	}
	private void loginToZone()
	{

		// Logs into the zone that came from the intent.
		loginToZone(mSFSZoneName);

	}

	private void loginToZone(String zoneName)
	{
		try { 
			// defaultZone is set from the logOK reply, so a different zone means logout and then
			// login, and the same zone means already logged in, so it just asks for the room list.
			// Before the first logOK, defaultZone can be null. equalsIgnoreCase then throws, and
			// the catch logs in directly, or shuts down if there is no client.
			if (!mSFSClient.defaultZone.equalsIgnoreCase(zoneName)) { 
				logoutFromZone(); 
				mSFSClient.login(zoneName, mUserId, mPassword); 
			} else { 
				mSFSClient.getRoomList(); 
			} 
		} catch (NullPointerException e) { 
			if(mSFSClient != null) 
				mSFSClient.login(zoneName, mUserId, mPassword); 
			else 
				shutDown (); 
		} 
	}

	private void logoutFromZone() 
	{ 
		try { 
			mSFSClient.logout(); 
		} catch (Exception e) { 
		} 

	}

	private void actionOnRoomListUpdate(SFSEvent event) {

		// In quick play the server picks the room, with the request addressed to defaultConigRoom.
		// Otherwise the loop keeps the last room the map iterator yields that is not limbo, not
		// private and not full. Example: rooms 3 (5/5), 5 (2/5) and 8 (0/5) end with whichever of
		// 5 or 8 comes last.
		if (mIsQuickPlay) {
			mSFSObject = new SFSObject();
			mSFSClient.sendXtMessage(EXTENSION_NAME, "QuickPlay", mSFSObject, defaultConigRoom);
		} else { 
			Map<Integer, Room> roomListMap = mSFSClient.getAllRooms(); 
			Set<Integer> roomListKeys = roomListMap.keySet();

			Iterator<Integer> roomListIterator = roomListKeys.iterator();
			int roomId = -1;

			while( roomListIterator.hasNext() ) {
				Integer roomListKey = roomListIterator.next();
				Room room = roomListMap.get(roomListKey);

				if ( ( ! room.isLimbo() ) && ( ! room.isPrivate() ) ) {  
					if ( room.getUserCount() < room.getMaxUsers() ) {
						roomId = room.getId(); 
					}
				}
			}

			if (roomId != -1) { 
				goIntoRoom(roomId); 
			}
		}

	}

	private void actionOnRoomLeft(SFSEvent event) {
		// After leaving the room, the client logs out and the slots go back to null, so handlers
		// that index them need a new join first.
		shutDown ();
		for ( int i = 0; i < userListInCurrentRoom.length; i++  ) 
			userListInCurrentRoom[i] = null;
	}

	private void actionOnJoinRoom(SFSEvent event) {

		// Fresh empty slots are created on every join, so players from a previous room do not
		// carry over.
		for (int itr = 0; itr < 5; itr++)
			userListInCurrentRoom[itr] = new UserListInRoom();
		mRoom = (Room)event.getParams().get("room");
		if(mRoom.getUserCount()<3){


		}
		myUserDetails.setMyCurrentRoomId(mRoom.getId());
		for (User user : mRoom.getUserList().values()) {

			// Only seated users (player id not -1) other than this client take a slot. Recognising
			// this client relies on the user id stored by actionOnLogOK. Each of them takes the
			// first slot with id 0.
			if(user.getId()!=myUserDetails.getUserId() && user.getPlayerId()!=-1){
				for (int itr = 0; itr < 5; itr++) {

					if(userListInCurrentRoom[itr].getUserId() == 0){
						userListInCurrentRoom[itr].setUserId(user.getId());
						userListInCurrentRoom[itr].setUserGUID(user.getName());
						userListInCurrentRoom[itr].setSeatId(user.getPlayerId());
						Map<String, SFSVariable> vars = user.getVariables();
						Set<String> keys = vars.keySet();
						Iterator<String> i = keys.iterator();

						while (i.hasNext()) {
							String key = i.next();
							SFSVariable var =vars.get(key);
							String val = var.getValue();
							// User variables supply the score, iscore, stats and display name.
							// Keys are matched without regard to case, and unknown keys are
							// skipped.
							if(key.equalsIgnoreCase("score")){
								userListInCurrentRoom[itr].setUserScore(Long.parseLong(val));}
							else if(key.equalsIgnoreCase("iscore")){
								userListInCurrentRoom[itr].setUserIScore(Long.parseLong(val));}
							else if(key.equalsIgnoreCase("stats")){
								userListInCurrentRoom[itr].setUserStats(val);}
							else if(key.equalsIgnoreCase("displayName")){
								userListInCurrentRoom[itr].setUserDisplayName(val);}
						}
						// Stops after the first free slot, so each user fills only one slot.
						break;
					}
				}
			}
			else if(user.getId()==myUserDetails.getUserId()){
				// This client is relative seat 0, and getRelativeSeatToHighLight compares other
				// seats against that.
				myUserDetails.setSeatId(user.getPlayerId());
				myUserDetails.setRelativeSeatId(0);
				Map<String, SFSVariable> vars = user.getVariables();
				Set<String> keys = vars.keySet();
				Iterator<String> i = keys.iterator();

				while (i.hasNext()) {
					String key = i.next();
					SFSVariable var =vars.get(key);
					String val = var.getValue();
					if(key.equalsIgnoreCase("score")){
						myUserDetails.setUserScore(Long.parseLong(val));}
					else if(key.equalsIgnoreCase("iscore")){
						myUserDetails.setUserIScore(Long.parseLong(val));}
					else if(key.equalsIgnoreCase("stats")){
						myUserDetails.setUserStats(val);}
					else if(key.equalsIgnoreCase("displayName")){
						myUserDetails.setUserDisplayName(val);}
				}
			}
		}
		// Relative seats are set only after every seat is known, and a relative seat of -1 marks
		// an empty slot.
		for (int itr = 0; itr<5 ; itr++){
			myUserDetails.setRelativeSeats(userListInCurrentRoom[itr]);
			if(userListInCurrentRoom[itr].getRelativeSeatId()!=-1){
			}		
		}

		mSFSObject = new SFSObject();
		// The credit floor sent with "ready" is the entry amount plus 10. Example: an entry amount
		// of 100 sends minCreditLimit 110.
		mSFSObject.putNumber("minCreditLimit",belratoClubDetails.getEntryAmount()+10);
		mSFSObject.putNumber("entryAmt", belratoClubDetails.getEntryAmount());
		mSFSObject.put("playerSrc",getPlayerSrc());
		mSFSClient.sendXtMessage(EXTENSION_NAME, "ready", mSFSObject, myUserDetails.getMyCurrentRoomId());


	}
	private String getPlayerSrc(){
		// Identifies this client to the server as a bot in the "ready" message.
		return "bot";
	}

	private void actionOnUserEnterRoom(SFSEvent event) {

		// Only arrivals in this client's own room are handled.
		if(myUserDetails.getMyCurrentRoomId() == (Integer) event.getParams().get("roomId")){
			User user = (User) event.getParams().get("user");
			for (int itr = 0; itr < 5; itr++) {
				// A newcomer who has a seat and is not this client takes the first free slot,
				// filled from its user variables the same way as in actionOnJoinRoom.
				if (userListInCurrentRoom[itr].getUserId() == 0 && user.getId() != myUserDetails.getUserId() && user.getPlayerId() != -1) {
					userListInCurrentRoom[itr].setUserId(user.getId());
					userListInCurrentRoom[itr].setUserGUID(user.getName());
					userListInCurrentRoom[itr].setSeatId(user.getPlayerId());
					Map<String, SFSVariable> vars = user.getVariables();
					Set<String> keys = vars.keySet();
					Iterator<String> i = keys.iterator();

					while (i.hasNext()) {
						String key = i.next();
						SFSVariable var =vars.get(key);
						String val = var.getValue();
						if(key.equalsIgnoreCase("score")){
							userListInCurrentRoom[itr].setUserScore(Long.parseLong(val));}
						else if(key.equalsIgnoreCase("iscore")){
							userListInCurrentRoom[itr].setUserIScore(Long.parseLong(val));}
						else if(key.equalsIgnoreCase("stats")){
							userListInCurrentRoom[itr].setUserStats(val);}
						else if(key.equalsIgnoreCase("displayName")){
							userListInCurrentRoom[itr].setUserDisplayName(val);}
					}
					myUserDetails.setRelativeSeats(userListInCurrentRoom[itr]);

					// A newcomer is marked packed so it stays out of the hand in progress.
					// setGameVariablesForFreshGame unpacks seated slots at the next start.
					userListInCurrentRoom[itr].setPackedCards(true);
					break;
				}
			}}

	}
	private void actionOnUserLeaveRoom(SFSEvent event) {
		if(myUserDetails != null){
			if(myUserDetails.getMyCurrentRoomId() == (Integer) event.getParams().get("roomId")){

				// Another player leaving frees the matching slot. This client's own name leaving
				// makes the bot leave the room too.
				if(!(myUserDetails.getUserGUID().equalsIgnoreCase((String)event.getParams().get("userName"))))
				{
					for (int itr = 0; itr < 5; itr++) {
						if (userListInCurrentRoom[itr].getRelativeSeatId() != -1 && userListInCurrentRoom[itr].getUserGUID().equalsIgnoreCase((String)event.getParams().get("userName"))) {
							// Only slots with relative seat 1 to 5 are cleared. Setting the id to
							// 0 makes the slot free for the next arrival.
							if(userListInCurrentRoom[itr].getRelativeSeatId() <= 5 && userListInCurrentRoom[itr].getRelativeSeatId() >= 1){
								userListInCurrentRoom[itr].setUserId(0);
								userListInCurrentRoom[itr].setUserGUID("");
								userListInCurrentRoom[itr].setSeatId(-1);
								userListInCurrentRoom[itr].setRelativeSeatId (-1);
								userListInCurrentRoom[itr].setAddFriend(false);
								userListInCurrentRoom[itr].setPackedCards(true);
								break;}
						}}}else{
							leavingBelraTo();
						}}}
	}
	private void actionOnLogKO(SFSEvent event) {


	}

	private void actionOnLogOK(SFSEvent event) {
		
		// The guid is stored both as the GUID and as the display name.
		myUserDetails.setUserGUID(ibiboBelraToObj.returnVariableString.get("guid"));
		myUserDetails.setUserDisplayName(ibiboBelraToObj.returnVariableString.get("guid"));
		myUserDetails.setUserId(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId")));
		defaultConigRoom = Integer.parseInt(ibiboBelraToObj.returnVariableString.get("defaultRoom"));

		// Club properties set the limits, timers and blinds that the betting code reads from
		// belratoClubDetails.
		belratoClubDetails.setClubVariables(ibiboBelraToObj.returnVariableString.get("combinedProperties"));
		myUserDetails.setMyNameOfClub(ibiboBelraToObj.returnVariableString.get("zone"));
		// Once defaultZone matches, a later loginToZone for this zone only asks for the room list.
		mSFSClient.defaultZone = ibiboBelraToObj.returnVariableString.get("zone");

		// The daily bonus is optional, and any failure to read it is ignored.
		try{myUserDetails.setDailyBonus(ibiboBelraToObj.returnVariableString.get("dailyBonus"));}catch(Exception e){}

	}

	private void actionOnStart(SFSEvent event) {

		// The order matters: per-game flags and slot states are reset before the new cards, turn,
		// stakes and stake are read.
		belratoClubDetails.showPossible = false;
		myUserDetails.setInGamePlayingTrue();
		setGameVariablesForFreshGame();
		myUserDetails.setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("ranks") ,ibiboBelraToObj.returnVariableString.get("suits") );

		belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
		highlightNextTurn = myUserDetails.getRelativeSeatToHighLight (belratoClubDetails.getNextTurn());
		belratoClubDetails.setStakes (Long.parseLong(ibiboBelraToObj.returnVariableString.get("tableStakes")));
		myUserDetails.setMyBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")));
		// The opening stake is taken from the score locally. Example: score 1000 with betAmount 10
		// leaves 990.
		myUserDetails.setUserScore (myUserDetails.getUserScore() - myUserDetails.getMyBetAmount ()) ;	
		highlightNextTurn ();

	}
	private void setGameVariablesForFreshGame(){
		// Fresh-game reset. Seated slots (seatId not -1) join the hand, empty ones count as
		// packed, and the show state and unpacked pair are cleared.
		myUserDetails.resetBlindPlayed ();
		myUserDetails.resetCardSeen ();
		myUserDetails.resetSideShowPlayed ();
		for(int i = 0; i < 5; i++){
			userListInCurrentRoom[i].resetCardSeen();
			userListInCurrentRoom[i].resetUserGain();
			if(userListInCurrentRoom[i].getSeatId()!=-1){
				userListInCurrentRoom[i].setPackedCards(false);
			}else{
				userListInCurrentRoom[i].setPackedCards(true);
			}}
		myUserDetails.setPackedCards(false);
		myUserDetails.resetCardSeen ();
		myUserDetails.resetUserGain ();
		belratoClubDetails.setShow(false);
		unpackedUser1 = -1;
		unpackedUserId1 = -1;
		unpackedUser2 = -1;
		unpackedUserId2 = -1;

	}

	private void highlightNextTurn()
	{
		// The slot whose turn it is is marked in play.
		for(int i = 0; i < 5; i++){
			if(userListInCurrentRoom[i].getRelativeSeatId() == highlightNextTurn)
				userListInCurrentRoom[i].setPackedCards(false);

		}

		myUserDetails.setMyTurnFalse ();
		try {
			// rAbuseTimeCounter is null until the first opponent timeout, and the
			// NullPointerException from that is caught here.
			rAbuseTimeCounter.cancel ();
		} catch (Exception e) { 
		}
		if (turnTimeCounter != null) {
			turnTimeCounter.cancel();
		}
		myUserDetails.setSideShowSent(false);
		// A new turn timer is made every turn, lasting chanceTimer seconds and ticking every 100
		// ms. Example: chanceTimer 20 gives 20000 ms, or 200 ticks.
		turnTimeCounter = new Timer((belratoClubDetails.getChanceTimer())*1000, 100);
		
		// For seat 0, this client is unpacked and takes the turn only if the score is above the
		// stake, otherwise it packs. For seats 1 to 5, the timer runs for the opponent. For -1,
		// the timer is built but never started.
		switch (highlightNextTurn) {
		case -1:
			break;
		case 0:
			myUserDetails.setPackedCards(false);
			if(myUserDetails.getUserScore() > myUserDetails.getMyBetAmount()){
				myUserDetails.setMyTurnTrue ();
				turnTimeCounter.start ();
			} else packMessage();
			break;

		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			turnTimeCounter.start ();
			break;
		}
	}
	private void actionOnWait(SFSEvent event) {
		// This client starts packed here, and highlightNextTurn unpacks it if the turn is its own.
		myUserDetails.setPackedCards(true);

		// Each entry has the form id&… separated by #, and only the id before the first & is used.
		// Example: "12&…#15&…" unpacks the slots with ids 12 and 15.
		String userPlaying[] = ibiboBelraToObj.returnVariableString.get("usersPlaying").split("#");
		for(int itr2 = 0; itr2  < userPlaying.length; itr2++){
			String userStatus[] = userPlaying[itr2].split("&");

			if(Integer.parseInt(userStatus[0]) != myUserDetails.getUserId()){
				for(int j = 0; j < 5; j++){
					if(userListInCurrentRoom[j].getUserId() == Integer.parseInt(userStatus[0])){
						userListInCurrentRoom[j].setPackedCards(false);
						break;
					}
				}
			}
		}

		// Waiting players are packed. If this client is among them, it is marked not in the game.
		String userWaiting[] = ibiboBelraToObj.returnVariableString.get("usersWaiting").split("#");
		for(int itr2 = 0; itr2  < userWaiting.length; itr2++){
			String userStatus[] = userWaiting[itr2].split("&");     

			if(Integer.parseInt(userStatus[0]) != myUserDetails.getUserId()){
				for(int j = 0; j < 5; j++){
					if(userListInCurrentRoom[j].getUserId() == Integer.parseInt(userStatus[0])){
						userListInCurrentRoom[j].setPackedCards(true);
						break;
					}
				}
			}  else myUserDetails.setInGamePlayingFalse(); 
		}
		belratoClubDetails.setNextTurn (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
		highlightNextTurn = myUserDetails.getRelativeSeatToHighLight (belratoClubDetails.getNextTurn());
		belratoClubDetails.setStakes (Long.parseLong(ibiboBelraToObj.returnVariableString.get("tableStakes")));
		highlightNextTurn();

	}

	private void actionOnPack(SFSEvent event) {

		// The new stake is betAmount times blindStatus, capped at the club maximum. Example:
		// betAmount 10 with blindStatus 2 gives 20, which a limit of 15 cuts to 15.
		long betAmount = Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"));
		if(!belratoClubDetails.exceedsBetLimit(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus"))* betAmount))
			myUserDetails.setMyBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"))*Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
		else myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
		belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
		highlightNextTurn = myUserDetails.getRelativeSeatToHighLight (belratoClubDetails.getNextTurn());
		if(highlightNextTurn == 0){

		}
		packingOtherUsers (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId")));
		try {
			// When only two players remain unpacked, a show becomes possible and the pair is
			// recorded. A missing "unpacked" field is ignored.
			if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("unpacked")) == 2){
				possibilityForShow ();
				belratoClubDetails.setShow(true);
			}               		
		} catch (Exception e) {
		}

		highlightNextTurn();
	}

	public void packingOtherUsers(int tempId ){
		// Marks the given user id as packed, whether that is this client or the opponent slot
		// holding that id.
		if( myUserDetails.getUserId() ==  tempId)
			myUserDetails.setPackedCards(true);
		else{
			for(int i = 0; i < 5; i++){
				if(userListInCurrentRoom[i].getUserId()==tempId)
					userListInCurrentRoom[i].setPackedCards(true);
			}}
	}

	public void possibilityForShow(){
		// With this client still in, the pair is 6 (self) and the first unpacked slot. Otherwise
		// the first two unpacked slots are taken, but only into fields still at -1, so a second
		// call in the same game keeps earlier values.
		belratoClubDetails.showPossible = true;
		if(myUserDetails.getPackedCards() == false){
			unpackedUser1 = 6;
			unpackedUserId1 = myUserDetails.getUserId();
			for(int i = 0; i < 5; i++){
				if(userListInCurrentRoom[i].getPackedCards() == false){

					unpackedUser2 = i;
					unpackedUserId2 = userListInCurrentRoom[i].getUserId();
					break;
				}}}
		else
			for(int i = 0; i < 5; i++){
				if(userListInCurrentRoom[i].getPackedCards() != true){
					if(unpackedUser1 == -1){
						unpackedUser1 = i;
						unpackedUserId1 = userListInCurrentRoom[i].getUserId();
					}else if(unpackedUser2 == -1){
						unpackedUser2 = i;
						unpackedUserId2 = userListInCurrentRoom[i].getUserId();
						break;
					}}}


	}
	public void actionOnUpdateTurns(SFSEvent event) {


		// A betAmount of -1 leaves the stake alone. A nextTurn of -1 skips the turn change, so the
		// timers already running are left as they are.
		if(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) != -1){
			long betAmount = Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"));
			if(!belratoClubDetails.exceedsBetLimit(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus"))* betAmount))
				myUserDetails.setMyBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"))*Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
			else myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
		}

		try {
			if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("unpacked")) == 2){
				possibilityForShow ();
				belratoClubDetails.setShow(true);

			}               		
		} catch (Exception e) {
		}
		if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")) != -1){
			belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
			highlightNextTurn = myUserDetails.getRelativeSeatToHighLight (belratoClubDetails.getNextTurn());
			if(highlightNextTurn == 0){


			}
			highlightNextTurn();
		}



	}

	private void actionOnRAbuse(SFSEvent event) {

		// Marks the user named in userId as packed, whether that is this client or an opponent
		// slot. A pair left over becomes show-eligible as with pack.
		int packedUser = Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId")); 
		if(myUserDetails.getUserId() == packedUser){
			myUserDetails.setPackedCards(true);

		}else{
			for(int i = 0; i < 5; i++){
				if(userListInCurrentRoom[i].getUserId() == packedUser){
					userListInCurrentRoom[i].setPackedCards(true);
				}
			}
		}
		try {
			if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("unpacked")) == 2){
				possibilityForShow ();
				belratoClubDetails.setShow(true);
			}
		} catch (Exception e) {
		}
	}

	private void actionOnMove(SFSEvent event) {

		// The previous bet is added to the pot. The last turn is recorded from highlightNextTurn
		// before it is recomputed below, so it names the seat that just moved. Example: stakes 100
		// and previousBet 20 give 120.
		belratoClubDetails.setLastBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
		belratoClubDetails.setLastTurn (highlightNextTurn);
		belratoClubDetails.setStakes(belratoClubDetails.getStakes()+belratoClubDetails.getLastBetAmount ());
		long betAmount = Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"));
		if(!belratoClubDetails.exceedsBetLimit(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus"))* betAmount))
			myUserDetails.setMyBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"))*Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
		else 
			myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
		belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
		highlightNextTurn = myUserDetails.getRelativeSeatToHighLight (belratoClubDetails.getNextTurn());
		if(highlightNextTurn == 0) {

		}
		highlightNextTurn();

	}


	private void actionOnScoreUpdate(SFSEvent event) {
		// Each field is updated in its own try, so a missing field does not block the others. Only
		// an opponent update checks that its slot exists.
		if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId")) != myUserDetails.getUserId()){
			for(int j=0 ;j<5 ;j++){
				if(userListInCurrentRoom[j]!=null){
					if(userListInCurrentRoom[j].getUserId()== Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId"))){
						try {
							userListInCurrentRoom[j].resetUserStats(ibiboBelraToObj.returnVariableString.get("combinedStats"));

						} catch (Exception e) {
						}
						try {
							userListInCurrentRoom[j].setUserScore(Long.parseLong(ibiboBelraToObj.returnVariableString.get("score")));
						} catch (Exception e) {

						}
						break;
					}
				}
			}
		}else{
			try {
				myUserDetails.resetUserStats(ibiboBelraToObj.returnVariableString.get("combinedStats"));

			} catch (Exception e) {
			}
			try {
				myUserDetails.setUserScore(Long.parseLong(ibiboBelraToObj.returnVariableString.get("score")));

			} catch (Exception e) {
			}

			try {
				myUserDetails.setExtraBonus( ibiboBelraToObj.returnVariableString.get("bonus"));
			} catch (Exception e) {
			}

		}

	}
	private void actionOnSeen(SFSEvent event) {

		// Recomputes the stake as betAmount times blindStatus, capped at the club limit, and marks
		// the named opponent as having seen.
		if(!belratoClubDetails.exceedsBetLimit(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"))*Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus"))))
			myUserDetails.setMyBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"))*Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
		else myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
		for (int itr3 = 0; itr3 < 5; itr3++) {
			if (userListInCurrentRoom[itr3].getUserId() != 0 && userListInCurrentRoom[itr3].getUserId() == Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId"))){
				userListInCurrentRoom[itr3].setCardSeen();

			}
		} 
	}

	private void actionOnShow(SFSEvent event) {
		try{
			// "invite" adds the previous bet to the pot and, when this client is the target,
			// records the initiator's slot. "accept", "reject" and "impossible" each move the turn
			// on and end in highlightNextTurn.
			if(ibiboBelraToObj.returnVariableString.get("type").equals("invite")){

				belratoClubDetails.setLastBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
				belratoClubDetails.setStakes(belratoClubDetails.getStakes()+belratoClubDetails.getLastBetAmount ());
				if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("target"))==myUserDetails.getUserId()){
					for (int itr3 = 0; itr3 < 5; itr3++) {
						if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator"))== userListInCurrentRoom[itr3].getUserId()){
							showCardsUserId1 = itr3;
							break;
						}
					}
				}else if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator"))== myUserDetails.getUserId()){

				}

			}else if(ibiboBelraToObj.returnVariableString.get("type").equals("accept")){
				belratoClubDetails.setLastTurn(highlightNextTurn);
				belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
				highlightNextTurn = myUserDetails.getRelativeSeatToHighLight(belratoClubDetails.getNextTurn());
				long betAmount = Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"));
				if(!belratoClubDetails.exceedsBetLimit(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus"))*betAmount))
					myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
				else myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
				if(highlightNextTurn == 0) {


				}
				belratoClubDetails.setLastBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
				// With an accepted show, the winner and loser are recorded as slots. If this
				// client won, the loser's cards are stored (the target's if this client initiated,
				// otherwise the initiator's) and the loser is packed. If this client lost, the
				// winner's cards are stored.
				if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("winnerid"))== myUserDetails.getUserId()){
					for (int itr3 = 0; itr3 < 5; itr3++) {
						if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("loserid"))== userListInCurrentRoom[itr3].getUserId()){
							showCardsUserId2 = itr3;
							if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) == myUserDetails.getUserId())
								userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("targetranks") ,ibiboBelraToObj.returnVariableString.get("targetsuits") );
							else 
								userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("initiatorranks") ,ibiboBelraToObj.returnVariableString.get("initiatorsuits") );
							userListInCurrentRoom[itr3].setPackedCards(true);
							break;
						}
					}
				}
				else if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("loserid"))== myUserDetails.getUserId()){
					for (int itr3 = 0; itr3 < 5; itr3++) {
						if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("winnerid"))== userListInCurrentRoom[itr3].getUserId()){
							showCardsUserId1 = itr3;
							if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator"))== myUserDetails.getUserId())
								userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("targetranks") ,ibiboBelraToObj.returnVariableString.get("targetsuits") );
							else 
								userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("initiatorranks") ,ibiboBelraToObj.returnVariableString.get("initiatorsuits") );
							break;
						}
					}}
				else{

					// When this client is neither side of the show, the winner and loser slots are
					// recorded and the loser is packed.
					for (int itr3 = 0; itr3 < 5; itr3++) {
						if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("winnerid"))== userListInCurrentRoom[itr3].getUserId()){
							showCardsUserId1 = itr3;
						}
						if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("loserid")) == userListInCurrentRoom[itr3].getUserId()){
							showCardsUserId2 = itr3;
							userListInCurrentRoom[itr3].setPackedCards(true);
						}

					}}
				try {
					if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("unpacked")) == 2){
						possibilityForShow ();
						belratoClubDetails.setShow(true);

					}               		
				} catch (Exception e) {
				}

				highlightNextTurn();

			}else if(ibiboBelraToObj.returnVariableString.get("type").equals("reject")){

				belratoClubDetails.setLastTurn(highlightNextTurn);
				belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
				highlightNextTurn = myUserDetails.getRelativeSeatToHighLight(belratoClubDetails.getNextTurn());
				long betAmount = Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"));
				if(!belratoClubDetails.exceedsBetLimit(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus"))*betAmount))
					myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
				else myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
				if(highlightNextTurn == 0) {


				}
				belratoClubDetails.setLastBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
				// On a rejected show where this client was the target, the initiator's slot is
				// recorded in showCardsUserId2.
				if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) != (myUserDetails.getUserId())){
					if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("target"))==myUserDetails.getUserId()){
						for (int itr3 = 0; itr3 < 5; itr3++) {
							if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator"))== userListInCurrentRoom[itr3].getUserId()){
								showCardsUserId2 = itr3;


								break;
							}
						}
					}}

				highlightNextTurn();




			}else if(ibiboBelraToObj.returnVariableString.get("type").equals("impossible")){

				belratoClubDetails.setLastTurn(highlightNextTurn);
				belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
				highlightNextTurn = myUserDetails.getRelativeSeatToHighLight(belratoClubDetails.getNextTurn());
				// An impossible show still adds the previous bet to the pot before the turn moves
				// on.
				belratoClubDetails.setLastBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
				belratoClubDetails.setStakes(belratoClubDetails.getStakes()+belratoClubDetails.getLastBetAmount ());
				long betAmount = Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"));
				if(!belratoClubDetails.exceedsBetLimit(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus"))*
						betAmount))
					myUserDetails.setMyBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount"))*Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
				else myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
				if(highlightNextTurn == 0) {


				}
				belratoClubDetails.setLastBetAmount (Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
				if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator"))==myUserDetails.getUserId()){


				}

				highlightNextTurn();




			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private void actionOnGameOver(SFSEvent event) {

		try {
			// Both timers may still be null, and the resulting exceptions are caught.
			turnTimeCounter.cancel ();
		} catch (Exception e) {

		}
		try {
			rAbuseTimeCounter.cancel ();
		} catch (Exception e) {

		}

		belratoClubDetails.setGameOverStats(ibiboBelraToObj.returnVariableString.get("gOverStats"));
		belratoClubDetails.setOppId(ibiboBelraToObj.returnVariableString.get("oppId"));
		// Winner id 0 means this client. Otherwise it is the relative seat of the opponent whose
		// user id matches.
		if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId"))==myUserDetails.getUserId()){

			belratoClubDetails.setwinnerId(0);
			belratoClubDetails.setWinnerName(myUserDetails.getUserFirstName());
			belratoClubDetails.setWinnerImage(myUserDetails.getUserDisplayImage());
		}else{
			for (int itr3 = 0; itr3 < 5; itr3++) {
				if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId"))== userListInCurrentRoom[itr3].getUserId()){
					belratoClubDetails.setwinnerId(userListInCurrentRoom[itr3].getRelativeSeatId());
					belratoClubDetails.setWinnerName(userListInCurrentRoom[itr3].getUserFirstName());
					belratoClubDetails.setWinnerImage(userListInCurrentRoom[itr3].getUserDisplayImage());	
				}
			}
		}
		checkForcedShow ();
	}

	private void actionOnJFail(SFSEvent event) {
		jFailReceived = true;
	}

	public void checkForcedShow (){
		// Starts a 15 s restart timer with 1 s ticks. forcedShow 0 with an opponent sets
		// userForcedShow, so the timer calls nextActivity after about four ticks. Any other value
		// calls it at once. If forcedShow cannot be parsed, the reparse in the else-if throws
		// after the timer has started, and handleEvent's catch absorbs it.
		int forcedShowVar = -1;
		int oppId = -1;
		try {
			forcedShowVar = Integer.parseInt(ibiboBelraToObj.returnVariableString.get("forcedShow"));
			oppId = Integer.parseInt(ibiboBelraToObj.returnVariableString.get("oppId"));
		} catch (Exception e) {
			e.printStackTrace();

		}     	
		finalShowTimer = new WaitForNextGameTimer(15000, 1000);
		finalShowTimer.start();
		if(forcedShowVar == 0 && oppId != -1){
			userForcedShow = true;

		}
		else if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("forcedShow")) == 1){
			userForcedShow = false;
			nextActivity ();
		}
		else  if(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("forcedShow")) == 2){
			userForcedShow = false;

			nextActivity ();
		}
		else{
			userForcedShow = false;
			nextActivity ();
		}
	}

	public void nextActivity(){
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each timer runs on its own java.util.Timer thread, so it must be cancelled or it keeps
		// firing after the activity is gone.
		if(finalShowTimer != null)
			finalShowTimer.cancel();
		if(turnTimeCounter != null)
			turnTimeCounter.cancel();
		if(rAbuseTimeCounter != null)
			rAbuseTimeCounter.cancel();

		try {
			// Disconnects and removes the same eleven listeners that setupSFS added before
			// dropping the client reference.
			if (mSFSClient != null) 
			{
				mSFSClient.disconnect();
				mSFSClient.removeEventListener("onConnection",               this);
				mSFSClient.removeEventListener("onConnectionLost",           this);
				mSFSClient.removeEventListener("onLogin",                    this);
				mSFSClient.removeEventListener("onRoomListUpdate",           this);
				mSFSClient.removeEventListener("onJoinRoom",                 this);
				mSFSClient.removeEventListener("onUserEnterRoom",            this);
				mSFSClient.removeEventListener("onUserLeaveRoom",            this);
				mSFSClient.removeEventListener("onRoomLeft",                 this);
				mSFSClient.removeEventListener("onExtensionResponse",        this);
				mSFSClient.removeEventListener("onPublicMessage",            this);
				mSFSClient.removeEventListener("onJoinRoomError",            this);
				mSFSClient = null;
			}
			mSFSObject = null;
			mRoom = null;
		}    
		catch (Exception e){e.printStackTrace();}
		myUserDetails = null;
		belratoClubDetails = null;
		System.gc();
		super.onDestroy();
	}

	private void goIntoRoom(int newRoomId) { 
		// Leaves the current room first unless it is already the target, ignoring any error from
		// that, and then joins the new room with an empty password.
		if (mSFSClient.activeRoomId != newRoomId) 
		{             
			try {                 
				mSFSClient.leaveRoom(mSFSClient.activeRoomId);    
			} 
			catch (Exception e) {} 
			mSFSClient.joinRoom(newRoomId, "", false); 

		} 
	} 

	/**
	 * Turn timer. On expiry it runs on the timer's thread, not the UI thread.
	 */
	public class Timer extends CountDownTimer {
		public Timer(final long foo, final long tick) {
			super(foo, tick);
		}

		@Override
		public void onTick(final long remaining) {

		}

		@Override
		public void onFinish() {
			// On this client's own turn, it reports itself with cashAvailable 1. A pending side
			// show sends flag 1, and otherwise the timeout count goes up, three in a row leaving
			// the room. On another player's turn, a 15 s RAbuseTimer starts and reports that seat
			// when it runs out.
			if(myUserDetails.getMyTurn ()){
				if(myUserDetails.getSideShowSent()){

					sendingReportAbuse("myTimer", myUserDetails.getSeatId(),1,1);
				}
				else{

					sendingReportAbuse("myTimer", myUserDetails.getSeatId(),1,0);

					if(myUserDetails.getMyTurn ())
						change_timer_count(increment);

				}
				myUserDetails.setMyTurnFalse ();

			}else{
				rAbuseTimeCounter = new RAbuseTimer(15000, 5000);
				rAbuseTimeCounter.start();
			}
		}
	}

	/**
	 * A TimerTask that drives itself on its own java.util.Timer at a fixed rate, with the first
	 * run after one interval. A TimerTask can be scheduled only once, so every start uses a new
	 * instance.
	 */
	class CountDownTimer extends TimerTask {
		private long millisInFuture;
		private long countDownInterval;
		private int count = 0;
		private java.util.Timer timer;
		public CountDownTimer(long millisInFuture, long countDowninterval) {
			super();
			this.millisInFuture = millisInFuture;
			this.countDownInterval = countDowninterval;
		}

		public void start() {
			timer = new java.util.Timer();
			timer.scheduleAtFixedRate(this, countDownInterval,
					countDownInterval);
		}

		@Override
		public void run() {
			count++;
			// Finishes once elapsed ticks reach the total, and onTick still runs afterwards with
			// zero or less. Example: 15000 with 5000 runs at 5, 10 and 15 s, and the third run
			// calls onFinish, then onTick(0).
			if (count * countDownInterval >= millisInFuture) {
				this.cancel();
				onFinish();
			}
			onTick(millisInFuture - count * countDownInterval);
		}

		@Override
		public boolean cancel() {
			// Also stops the backing Timer thread, not just this task.
			if (timer != null)
				timer.cancel();
			return super.cancel();
		}

		// Callback fired on regular interval with the time left.
		public void onTick(long millisUntilFinished) {
		}

		//Callback fired when the time is up.
		public void onFinish() {

		}

	}


	public class RAbuseTimer extends CountDownTimer{
		public RAbuseTimer(final long foo, final long tick) {
			super(foo, tick);
		}
		@Override
		public  void onTick(long millisUntilFinished) {

		}
		@Override
		public void onFinish() {
			// Reports the seat whose turn it is, with cashAvailable 1 and no side show.
			sendingReportAbuse("myTimer", belratoClubDetails.getNextTurn(),1,0);
		}
	}

	public class WaitForNextGameTimer extends CountDownTimer{

		public  WaitForNextGameTimer(final long foo, final long tick) {
			super(foo, tick);
		}

		/* This is called on every tick.*/
		@Override
		public  void onTick(long millisUntilFinished) {
			// Remaining time goes 14000, 13000, 12000 and 11000, so the fourth tick is the first
			// below 12000. The flag is cleared first so nextActivity runs only once.
			if(millisUntilFinished < 12000 && userForcedShow == true) {
				userForcedShow = false;
				nextActivity ();
			}
		}

		/**
		 * This is called when the time is up.
		 */
		@Override
		public void onFinish() {

			// Asks the server to restart the game in this room, using whatever object mSFSObject
			// last held as the payload.
			mSFSClient.sendXtMessage(EXTENSION_NAME, "restart", mSFSObject, myUserDetails.getMyCurrentRoomId());
		}

	}


}
