package belrato.com.tp.game;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.volley.toolbox.ImageLoader;

import it.gotoandplay.smartfoxclient.ISFSEventListener;
import it.gotoandplay.smartfoxclient.SmartFoxClient;
import java.util.Arrays;
import java.util.List;
import belrato.com.tp.LoginPromptFBWeChatDialog;
import belrato.com.tp.R;
import belrato.com.tp.BelraTo;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.AnalyticHelper;
import belrato.com.tp.utils.Utils;

public class BelratoGame extends FragmentActivity implements ISFSEventListener,
		LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface {

	/**
	 * Array to hold reference to various child layouts
	 */
	private View[] mUsersLayoutArr;

	private static int showCardsUserId1;
	private static int showCardsUserId2;
	/**
	 * Five seat slots, static so every instance of this activity in the process shares them. Index
	 * i here matches mUsersLayoutArr[i] in the winner dialog.
	 */
	private static UserListInRoom[] userListInCurrentRoom = new UserListInRoom[5];

	private SmartFoxClient mSFSClient;

	private ibiboBelraTo ibiboBelraToObj;
	private MyUserDetails myUserDetails = new MyUserDetails();
	private BelratoClubDetails belratoClubDetails = new BelratoClubDetails();

	ImageLoader	mImageLoader;

	private Dialog mShowDialog;
	private Dialog mShowInviteDialog;

	/**
	 * Builds, without showing, the result dialog for when the local user lost the show to the
	 * player at showCardsUserId1loc. The opponent fills the winner side and the local user the
	 * loser side. The caller shows the returned dialog.
	 */
	private Dialog getShowCardLoserDialog(final int showCardsUserId1loc) {
		printMethodName("getShowCardLoserDialog");
		// Each builder first dismisses any open show or invite dialog before making the new one.
		hideShowDialog();
		Resources res = getResources();
		// In both result dialogs, the name formatted into SideShowAcceptMsg is the loser's.
		String showCardsInvitationString = String.format(res.getString(R.string.SideShowAcceptMsg),
				Utils.shortenName(myUserDetails.getUserFirstName()));
		CharSequence styledInvitationMessage = Html.fromHtml(showCardsInvitationString);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.accept_sideshow);
		TextView textSSMsg = (TextView) dialog.findViewById(R.id.SSMsg);
		textSSMsg.setText(styledInvitationMessage);

		TextView textUser1 = (TextView) dialog.findViewById(R.id.SSusername01);
		textUser1.setText(Utils.shortenName(userListInCurrentRoom[showCardsUserId1loc].getUserFirstName()));
		TextView textUser2 = (TextView) dialog.findViewById(R.id.SSusername02);
		textUser2.setText(Utils.shortenName(myUserDetails.getUserFirstName()));
		ImageView imageUser1 = (ImageView) dialog.findViewById(R.id.SSuserpic01);
		String imageURL1 = userListInCurrentRoom[showCardsUserId1loc].getUserDisplayImage();
		mImageLoader.get(imageURL1,
				ImageLoader.getImageListener(imageUser1, R.drawable.avatar_man, R.drawable.avatar_man));


		ImageView imageUser2 = (ImageView) dialog.findViewById(R.id.SSuserpic02);
		String imageURL2 = myUserDetails.getUserDisplayImage();
		mImageLoader.get(imageURL2,
				ImageLoader.getImageListener(imageUser2, R.drawable.avatar_man, R.drawable.avatar_man));


		// Card strings are '#'-separated drawable names. Fewer than three parts throws
		// ArrayIndexOutOfBoundsException below.
		String[] winnerCard = userListInCurrentRoom[showCardsUserId1loc].getCardSeriesImage().split("#");
		String[] loserCard = myUserDetails.getCardSeriesImage().split("#");

		// Card images for winner and loser
		ImageView imageCardW1 = (ImageView) dialog.findViewById(R.id.SSWCard1);
		ImageView imageCardW2 = (ImageView) dialog.findViewById(R.id.SSWCard2);
		ImageView imageCardW3 = (ImageView) dialog.findViewById(R.id.SSWCard3);
		ImageView imageCardL1 = (ImageView) dialog.findViewById(R.id.SSLCard1);
		ImageView imageCardL2 = (ImageView) dialog.findViewById(R.id.SSLCard2);
		ImageView imageCardL3 = (ImageView) dialog.findViewById(R.id.SSLCard3);


		// getIdentifier returns 0 for a name with no matching drawable.
		imageCardW1.setImageResource(getResources().getIdentifier(winnerCard[0], "drawable", getPackageName()));
		imageCardW2.setImageResource(getResources().getIdentifier(winnerCard[1], "drawable", getPackageName()));
		imageCardW3.setImageResource(getResources().getIdentifier(winnerCard[2], "drawable", getPackageName()));

		imageCardL1.setImageResource(getResources().getIdentifier(loserCard[0], "drawable", getPackageName()));
		imageCardL2.setImageResource(getResources().getIdentifier(loserCard[1], "drawable", getPackageName()));
		imageCardL3.setImageResource(getResources().getIdentifier(loserCard[2], "drawable", getPackageName()));


		((TextView) (mUsersLayoutArr[0].findViewById(R.id.txt_user_status))).setText(getString(R.string.player_status_packd));
		myUserDetails.setPackedCards(true);
		setUnseenCards(false);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);



		Button buttonOK = (Button) dialog.findViewById(R.id.SSCardResultOK);

		buttonOK.setEnabled(true);
		buttonOK.setVisibility(View.VISIBLE);

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		return dialog;
	}

	/**
	 * Mirror of getShowCardLoserDialog: the local user is the winner, and the player at
	 * showCardsUserId2local is the loser, whose seat layout and record are marked packed. Unseen
	 * state is left alone here.
	 */
	private Dialog getShowCardWinnerDialog(final int showCardsUserId2local) {
		printMethodName("getShowCardWinnerDialog");
		hideShowDialog();
		Resources res = getResources();
		String showCardsInvitationString = String.format(res.getString(R.string.SideShowAcceptMsg),
				Utils.shortenName(userListInCurrentRoom[showCardsUserId2local].getUserFirstName()));

		CharSequence styledInvitationMessage = Html.fromHtml(showCardsInvitationString);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.accept_sideshow);
		TextView textSSMsg = (TextView) dialog.findViewById(R.id.SSMsg);
		textSSMsg.setText(styledInvitationMessage);

		TextView textUser1 = (TextView) dialog.findViewById(R.id.SSusername01);
		textUser1.setText(Utils.shortenName(myUserDetails.getUserFirstName()));
		TextView textUser2 = (TextView) dialog.findViewById(R.id.SSusername02);
		textUser2.setText(Utils.shortenName(userListInCurrentRoom[showCardsUserId2local].getUserFirstName()));
		ImageView imageUser1 = (ImageView) dialog.findViewById(R.id.SSuserpic01);
		String imageURL1 = myUserDetails.getUserDisplayImage();
		mImageLoader.get(imageURL1,
				ImageLoader.getImageListener(imageUser1, R.drawable.avatar_man, R.drawable.avatar_man));



		ImageView imageUser2 = (ImageView) dialog.findViewById(R.id.SSuserpic02);
		String imageURL2 = userListInCurrentRoom[showCardsUserId2local].getUserDisplayImage();
		mImageLoader.get(imageURL2,
				ImageLoader.getImageListener(imageUser2, R.drawable.avatar_man, R.drawable.avatar_man));


		String[] winnerCard = myUserDetails.getCardSeriesImage().split("#");
		String[] loserCard = userListInCurrentRoom[showCardsUserId2local].getCardSeriesImage().split("#");


		ImageView imageCardW1 = (ImageView) dialog.findViewById(R.id.SSWCard1);
		ImageView imageCardW2 = (ImageView) dialog.findViewById(R.id.SSWCard2);
		ImageView imageCardW3 = (ImageView) dialog.findViewById(R.id.SSWCard3);
		ImageView imageCardL1 = (ImageView) dialog.findViewById(R.id.SSLCard1);
		ImageView imageCardL2 = (ImageView) dialog.findViewById(R.id.SSLCard2);
		ImageView imageCardL3 = (ImageView) dialog.findViewById(R.id.SSLCard3);

		((TextView) (mUsersLayoutArr[showCardsUserId2local].findViewById(R.id.txt_user_status))).setText(getString(R.string.player_status_packd));
		userListInCurrentRoom[showCardsUserId2local].setPackedCards(true);


		imageCardW1.setImageResource(getResources().getIdentifier(winnerCard[0], "drawable", getPackageName()));
		imageCardW2.setImageResource(getResources().getIdentifier(winnerCard[1], "drawable", getPackageName()));
		imageCardW3.setImageResource(getResources().getIdentifier(winnerCard[2], "drawable", getPackageName()));

		imageCardL1.setImageResource(getResources().getIdentifier(loserCard[0], "drawable", getPackageName()));
		imageCardL2.setImageResource(getResources().getIdentifier(loserCard[1], "drawable", getPackageName()));
		imageCardL3.setImageResource(getResources().getIdentifier(loserCard[2], "drawable", getPackageName()));

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);



		Button SSA_buttonOK = (Button) dialog.findViewById(R.id.SSCardResultOK);
		SSA_buttonOK.setEnabled(true);
		SSA_buttonOK.setVisibility(View.VISIBLE);
		SSA_buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		return dialog;
	}
	/**
	 * Method to create other dialog using custom layout for others show ( getting show request for non playing user)
	 */

	private Dialog getShowCardOtherDialog(final int showCardsUserId1local , final int showCardsUserId2local) {
		printMethodName("getShowCardOtherDialog");

		hideShowDialog();

		Resources res = getResources();
		String showCardsInvitationString = String.format(res.getString(R.string.SideShowAcceptMsg),
				Utils.shortenName(userListInCurrentRoom[showCardsUserId2].getUserFirstName()));
		CharSequence styledInvitationMessage = Html.fromHtml(showCardsInvitationString);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.others_sideshow);
		TextView textSSMsg = (TextView) dialog.findViewById(R.id.SSMsg);
		textSSMsg.setText(styledInvitationMessage);

		TextView textUser1 = (TextView) dialog.findViewById(R.id.SSusername01);
		textUser1.setText(Utils.shortenName(userListInCurrentRoom[showCardsUserId1].getUserFirstName()));
		TextView textUser2 = (TextView) dialog.findViewById(R.id.SSusername02);
		textUser2.setText(Utils.shortenName(userListInCurrentRoom[showCardsUserId2].getUserFirstName()));
		ImageView imageUser1 = (ImageView) dialog.findViewById(R.id.SSuserpic01);
		String imgURL1 = userListInCurrentRoom[showCardsUserId1].getUserDisplayImage();
		mImageLoader.get(imgURL1,
				ImageLoader.getImageListener(imageUser1, R.drawable.avatar_man, R.drawable.avatar_man));


		ImageView imageUser2 = (ImageView) dialog.findViewById(R.id.SSuserpic02);
		String imgURL2 = userListInCurrentRoom[showCardsUserId2].getUserDisplayImage();
		mImageLoader.get(imgURL2,
				ImageLoader.getImageListener(imageUser2, R.drawable.avatar_man, R.drawable.avatar_man));


		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);



		// The others_sideshow layout shows no cards. Accept and reject are hidden and disabled, so
		// OK is the only button.
		Button buttonAccept = (Button) dialog.findViewById(R.id.SSAButton);
		Button buttonReject = (Button) dialog.findViewById(R.id.SSRButton);

		Button buttonOK = (Button) dialog.findViewById(R.id.SSOKButton);
		buttonOK.setEnabled(true);
		buttonOK.setVisibility(View.VISIBLE);


		buttonAccept.setEnabled(false);
		buttonAccept.setVisibility(View.INVISIBLE);

		buttonReject.setEnabled(false);
		buttonReject.setVisibility(View.INVISIBLE);

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Builds the final show result from the server's variables and the game-over stats, without
	 * showing it. Throws NumberFormatException if "oppId" or "userId" is missing or not numeric.
	 */
	private Dialog getFinalShowCard() {
		printMethodName("getFinalShowCard");

		final Dialog dialog;
		int loserId = Integer.parseInt(ibiboBelraToObj.returnVariableString.get("oppId") );
		int winnerId = Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId") );

		String winnerCards = null;
		String loserCards = null;
		UserListInRoom winnerUser = null;
		UserListInRoom loserUser = null;



		if( myUserDetails.getUserId() == winnerId ) {

			winnerUser = myUserDetails;
		}
		else if( myUserDetails.getUserId() == loserId ) {

			loserUser = myUserDetails;
		}

		// This runs after the myUserDetails check, so a room entry with the same id replaces that
		// match. Every one of the five slots must be non-null here, since each one is read.
		for( int iterator = 0 ; iterator <userListInCurrentRoom.length ; iterator++ ) {

			int tempUserId = userListInCurrentRoom[iterator].getUserId();

			if( tempUserId == winnerId  )  {winnerUser = userListInCurrentRoom[iterator]; }
			if( tempUserId == loserId   )  {loserUser  = userListInCurrentRoom[iterator]; }


		}

		// Stats entries are split by ';' and their fields by '%'. Field 0 is the user id, and
		// fields 4 and 5 go to findCardSeriesImage. Field 0 is parsed for every entry, so an empty
		// stats string (one empty entry) throws NumberFormatException. A matching entry needs at
		// least six fields.
		String[] tempGameOverStats = belratoClubDetails.getGameOverStats().split(";");

		for( int i=0 ;i <tempGameOverStats.length ; i++ )
		{

			String[] gOverStatsIndividual = tempGameOverStats[i].split("%");

			if( Integer.parseInt(gOverStatsIndividual[0] )  == winnerId ){

				winnerCards =  myUserDetails.findCardSeriesImage(gOverStatsIndividual[4] , gOverStatsIndividual[5]);

			}
			else if( Integer.parseInt(gOverStatsIndividual[0] )  == loserId ){

				loserCards =  myUserDetails.findCardSeriesImage(gOverStatsIndividual[4] , gOverStatsIndividual[5]);

			}


		}


		String showCardsInvitationString = getString(R.string.sideshow_title);
		CharSequence styledInvitationMessage = Html.fromHtml(showCardsInvitationString);


		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


		dialog.setContentView(R.layout.accept_sideshow);

		TextView textSSMsg = (TextView) dialog.findViewById(R.id.SSMsg);
		textSSMsg.setText(styledInvitationMessage);

		TextView showTitle = (TextView) dialog.findViewById(R.id.RRMsg);
		TextView textUser1 = (TextView) dialog.findViewById(R.id.SSusername01);
		TextView textUser2 = (TextView) dialog.findViewById(R.id.SSusername02);

		showTitle.setText(getString(R.string.sideshow_sub_title));


		ImageView imageUser1 = (ImageView) dialog.findViewById(R.id.SSuserpic01);

		// A player not found keeps the layout's default text and gets the default avatar.
		if( winnerUser != null ) {

			textUser1.setText(winnerUser.getUserDisplayName());

			String imageURL1 = winnerUser.getUserDisplayImage();
			mImageLoader.get(imageURL1,
					ImageLoader.getImageListener(imageUser1, R.drawable.avatar_man, R.drawable.avatar_man));
		}
		else {
			imageUser1.setImageResource(R.drawable.avatar_man);
		}

		ImageView imageUser2 = (ImageView) dialog.findViewById(R.id.SSuserpic02);


		if( loserUser !=null ) {

			textUser2.setText(loserUser.getUserDisplayName());
			String imageURL2 = loserUser.getUserDisplayImage();
			mImageLoader.get(imageURL2,
					ImageLoader.getImageListener(imageUser2, R.drawable.avatar_man, R.drawable.avatar_man));
		}
		else {
			imageUser2.setImageResource(R.drawable.avatar_man);
		}

		// Card images for winner and loser
		ImageView imageCardW1 = (ImageView) dialog.findViewById(R.id.SSWCard1);
		ImageView imageCardW2 = (ImageView) dialog.findViewById(R.id.SSWCard2);
		ImageView imageCardW3 = (ImageView) dialog.findViewById(R.id.SSWCard3);
		ImageView imageCardL1 = (ImageView) dialog.findViewById(R.id.SSLCard1);
		ImageView imageCardL2 = (ImageView) dialog.findViewById(R.id.SSLCard2);
		ImageView imageCardL3 = (ImageView) dialog.findViewById(R.id.SSLCard3);

		// Cards not found in the stats leave the card views as the layout set them.
		if( winnerCards !=null ) {
			String[] winnerCard = winnerCards.split("#");
			imageCardW1.setImageResource(getResources().getIdentifier(winnerCard[0], "drawable", getPackageName()));
			imageCardW2.setImageResource(getResources().getIdentifier(winnerCard[1], "drawable", getPackageName()));
			imageCardW3.setImageResource(getResources().getIdentifier(winnerCard[2], "drawable", getPackageName()));
		}

		if( loserCards !=null ) {
			String[] loserCard = loserCards.split("#");
			imageCardL1.setImageResource(getResources().getIdentifier(loserCard[0], "drawable", getPackageName()));
			imageCardL2.setImageResource(getResources().getIdentifier(loserCard[1], "drawable", getPackageName()));
			imageCardL3.setImageResource(getResources().getIdentifier(loserCard[2], "drawable", getPackageName()));
		}


		// The local user is marked packed whether or not they took part in the show.
		myUserDetails.setPackedCards(true);
		setUnseenCards(false);

		Button buttonOK = (Button) dialog.findViewById(R.id.SSCardResultOK);

		// With no OK button, this dialog has no button of its own to close it.
		buttonOK.setEnabled(false);
		buttonOK.setVisibility(View.INVISIBLE);

		return dialog;
	}




	/**
	 * Leaves the current room before joining the new one. Asking for the room already active does
	 * nothing.
	 */
	private void goIntoRoom(int newRoomId) {
		printMethodName("goIntoRoom");
		if(mSFSClient.activeRoomId != newRoomId){
			mSFSClient.leaveRoom(mSFSClient.activeRoomId);
			mSFSClient.joinRoom(newRoomId, "", false);

		}
	}


	@Override
	protected void onDestroy() {
		printMethodName("onDestroy");

		// Dialogs are dismissed before cleanup and super.onDestroy, since a dialog still showing
		// when the activity is destroyed leaks its window.
		hideProgressDialog();
		hideShowDialog();
		hideTerminationDialog();
		cleanup();
		super.onDestroy();
	}

	void hideShowDialog(){

		printMethodName("hideShowDialog");

		// This can be called from any thread: dismissal is posted to the UI thread and runs at
		// once when already on it. So in onDestroy both dialogs are gone before cleanup runs.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mShowDialog!=null && mShowDialog.isShowing())
					mShowDialog.dismiss();
				if(mShowInviteDialog!=null && mShowInviteDialog.isShowing())
					mShowInviteDialog.dismiss();
			}
		});
	}

	/**
	 * Method for sending a message to the room chat
	 *
	 */
	private void sendChatMessage(String message) {

		printMethodName("sendChatMessage");


		// The message goes to the active room. The analytics event is recorded only if the send
		// call returns without throwing.
		mSFSClient.sendPublicMessage(message);
		AnalyticHelper.getInstance().trackEvent(this, AnalyticHelper.Tracking.CHAT);
	}

	/**
	 * Plain ArrayAdapter with no overrides: each message string fills one layout_chat_list_item
	 * row.
	 */
	private class ChatArrayAdapter extends ArrayAdapter<String> {


		public ChatArrayAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);

		}

	}

	/**
	 * This will initialize the UI for chat message selection screen
	 */
	private void initChatWindow() {

		printMethodName("initChatWindow");

		ListView chatListView = (ListView) findViewById(R.id.list_chat_messages);
		String[] chatMessages = getResources().getStringArray(R.array.chat_msgs);
		// Fixed-size list backed by the array, so list positions match the order of
		// R.array.chat_msgs.
		final List<String> chatMessagesList = Arrays.asList(chatMessages);

		chatListView.setAdapter(new ChatArrayAdapter(this, R.layout.layout_chat_list_item, chatMessagesList));


		chatListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				final String selectedChatMessage = chatMessagesList.get(position);
				// An empty entry is ignored and the chat window stays open.
				if (selectedChatMessage != null && selectedChatMessage.length() != 0) {
					hideDrawer();
					hideSticker();
					sendChatMessage(selectedChatMessage);

					findViewById(R.id.chat_window).setVisibility(View.INVISIBLE);
				}
			}
		});


		// A tap on the chat_window view itself closes the window.
		findViewById(R.id.chat_window).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideChatWindow();
			}
		});
	}

	@Override
	public void guestFBLogin()
	{
        // Order: record the login type, leave the game, then log out.
        printMethodName("guestFBLogin");

        ( (BelraTo)getApplication() ).setLoginType(UserDetailObject.LoginType.FACEBOOK);

		leavingBelraTo();

		UserDetailObject.getInstance(this).logout(this);
	}

	@Override
	public void guestWeChatLogin()
	{
        printMethodName("guestWeChatLogin");

        ((BelraTo)getApplication()).setLoginType(UserDetailObject.LoginType.WECHAT);

		leavingBelraTo();

		UserDetailObject.getInstance(this).logout(this);
	}

}
