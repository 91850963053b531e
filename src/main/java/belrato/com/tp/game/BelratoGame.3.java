package belrato.com.tp.game;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.gotoandplay.smartfoxclient.ISFSEventListener;
import it.gotoandplay.smartfoxclient.SFSEvent;
import it.gotoandplay.smartfoxclient.SmartFoxClient;
import it.gotoandplay.smartfoxclient.data.SFSObject;
import it.gotoandplay.smartfoxclient.data.User;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import belrato.com.tp.LoginPromptFBWeChatDialog;
import belrato.com.tp.R;
import belrato.com.tp.gif.GIFView;
import belrato.com.tp.utils.DialogUtils;
import belrato.com.tp.utils.TeenpatiNotificationManager;
import belrato.com.tp.utils.Utils;

public class BelratoGame extends FragmentActivity  implements ISFSEventListener,LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface {
    /*
     * This class handles smart fox
     * connection and events
     * */

    private MyUserDetails myUserDetails = new MyUserDetails();;
    public final String EXTENSION_NAME = new String("ZoneManager2");
    private View[] mUsersLayoutArr;  
    /**
     * Static, so it is shared by every instance of this activity. The loops over it dereference
     * each slot, so all 5 entries must be non-null before any event arrives.
     */
    private static UserListInRoom[] userListInCurrentRoom  = new UserListInRoom[5];
    private String SFS_SERVER;
    private ibiboBelraTo ibiboBelraToObj;
    private Random random;
    private SmartFoxClient mSFSClient;
   
    private Dialog mTerminationDialog;
    private List<View> chatBubbleViews;

    // Strings for Notification
    private String[] notificationArray;
    /**
     * Called when it is this player's turn. If the app is in the background, it posts a random
     * notification text, then sets up the action buttons for a move.
     */
    private void enableMyButtons(){  
    	printMethodName("enableMyButtons");  

        if(Utils.isAppIsInBackground(getApplicationContext())){
        // nextInt throws if notificationArray is empty.
        int idx = random.nextInt(notificationArray.length);        
        // This local shadows the random field for the rest of the block.
        String random = notificationArray[idx];
        TeenpatiNotificationManager.notify(getApplicationContext(), random,1);
       }

        // Counts players who have not packed. With one or none left, the side-show button shows
        // the show image instead.
        int count = 0;
        for(UserListInRoom user: userListInCurrentRoom){
        	if(!user.getPackedCards()) count++;
        }
        if(count <= 1){
        	((ImageButton)findViewById(R.id.btn_sideshow)).setImageResource(R.drawable.button_show);
        }
        else{
        	((ImageButton)findViewById(R.id.btn_sideshow)).setImageResource(R.drawable.button_side_show);
        }

        // Side show is allowed only after this player has seen their cards.
        if(myUserDetails.getCardsSeen()==true) 
        	findViewById(R.id.btn_sideshow).setEnabled(true); 
        else 
        	findViewById(R.id.btn_sideshow).setEnabled(false); 

        if(myUserDetails.getCardsSeen()==false) {
        	// Until the cards are seen, the see-cards button takes the place of the status text.
        	mUsersLayoutArr[0].findViewById(R.id.btn_see_cards).setVisibility(View.VISIBLE);
        	mUsersLayoutArr[0].findViewById(R.id.txt_user_status).setVisibility(View.INVISIBLE);
        }

    	findViewById(R.id.btn_chaal).setEnabled(true);
    	findViewById(R.id.btn_raise).setEnabled(true);
    	findViewById(R.id.btn_unraise).setEnabled(false);
    	findViewById(R.id.btn_pack).setEnabled(true);

    	((TextView)mUsersLayoutArr[0].findViewById(R.id.txt_user_name)).setVisibility(View.VISIBLE);
    	findViewById(R.id.bottom_action).setVisibility(View.VISIBLE);
    	findViewById(R.id.table_info).setVisibility(View.INVISIBLE);
    }    

    /**
     * Sent to the room this player is currently in.
     */
    private void sendingReportAbuse(String tName, int t,int cashAvailable,int sideShowSentOrNot) {
    	printMethodName("sendingReportAbuse");

    	SFSObject mSFSObject = new SFSObject();

    	mSFSObject.put("tName", tName);
    	mSFSObject.putNumber("sideShowSent", sideShowSentOrNot);
    	mSFSObject.putNumber("t", t);
    	mSFSObject.putNumber("cashAvailable", cashAvailable);
    	mSFSClient.sendXtMessage(EXTENSION_NAME, "rAbuse", mSFSObject, myUserDetails.getMyCurrentRoomId());
    }

    
    /**
     * Local state is marked packed before the pack is sent; the buttons are disabled only after
     * sending.
     */
    public void packMessage() {
    	printMethodName("packMessage");
    	((TextView)mUsersLayoutArr[0].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_packd));
    	myUserDetails.setPackedCards(true);
    	setUnseenCards(false);
    	SFSObject mSFSObject = new SFSObject();
    	((TextView)findViewById(R.id.txt_bet_amt)).setText(""+myUserDetails.getMyBetAmount());
    	mSFSClient.sendXtMessage(EXTENSION_NAME, "pack", mSFSObject, myUserDetails.getMyCurrentRoomId());
    	disableMyButtons();
    }
    
    /**
     * Connecting runs on a new thread because connect blocks. Any failure here, including a bad
     * port number, resets the UI and shows the fatal dialog from this thread.
     */
    private void connectToServer() {
        printMethodName("connectToServer");

        final SmartFoxClient sfs = mSFSClient;     
        new Thread() {
                    public void run() {
                    try{          
	                        Resources res = getResources();
	                        String TP_PORT = new String();
	                        String TP_SERVER = new String();
	                        String BLUEBOX_PORT = new String();
	                        
	                        TP_PORT = res.getString(R.string.BelratoPort);
	                        
	                        if(SFS_SERVER.equals(res.getString(R.string.LasVegas)))
	                        	TP_SERVER = res.getString(R.string.LasVegasServer);	                        
	                        else
	                        	TP_SERVER = res.getString(R.string.KathmanduServer);
	                        
	                        BLUEBOX_PORT = res.getString(R.string.res_port_bluebox_p);
	                        
	                        
	                        int tpPort = 0;
	                        
	                        // An empty port string leaves the port at 0, while an empty bluebox
	                        // port makes parseInt throw into the outer catch.
	                        if (TP_PORT.length() > 0) {
	                            tpPort = Integer.parseInt(TP_PORT);
	                        }
	
	                        int blueboxPort = Integer.parseInt(BLUEBOX_PORT);
        	            	
                        // The old connection is dropped first. A failure to disconnect is only
                        // logged, so the new connect still runs.
                        try     {
                            sfs.disconnect();
                            Log.e("SFS","sfs disconnecting");
                            } 
                        catch (Exception e) { 
                            Log.e("SFS","sfs catch");
                        	}
                        sfs.connect(TP_SERVER, tpPort);
                        } 
                    catch (Exception e) {
                            resetUI();
                            e.printStackTrace();
                            showFatalErrorDialog(getString(R.string.server_connect_failed));
                        }
                    };
                }.start();
    }

    /**
     * Called on the SmartFox client thread, so every branch is posted to the UI thread; event is
     * final so the Runnable can capture it.
     */
    @Override
    public void handleEvent(final SFSEvent event) {
        printMethodName("handleEvent"+"event = "+ event.getName());
        runOnUiThread(new Runnable() {
                public void run() {
                    if (event.getName().equals("onConnection")) {
                    actionOnConnection(event);
                    } else if (event.getName().equals("onConnectionLost")) {
                    actionOnConnectionLost(event);
                    } else if (event.getName().equals("onLogin")) {
                    actionOnLogin(event);
                    } else if (event.getName().equals("onRoomListUpdate")) {
                    actionOnRoomListUpdate(event);
                    } else if (event.getName().equals("onRoomLeft")) {
                    actionOnRoomLeft(event);
                    } else if (event.getName().equals("onJoinRoom")) {
                    actionOnJoinRoom(event);
                    } else if(event.getName().equals("onJoinRoomError")){
                      DialogUtils.getDialog(BelratoGame.this, getString(R.string.server_connect_failed_2),
                              getString(R.string.ok), null, new View.OnClickListener() {
                                  
	                      // Closing this dialog takes no further action.
	                      public void onClick(View v) {
	                            }
	                            },null);
                    } else if (event.getName().equals("onUserEnterRoom")) {
                    actionOnUserEnterRoom(event);
                    } else if (event.getName().equals("onUserLeaveRoom")) {
                    actionOnUserLeaveRoom(event);
                    } else if (event.getName().equals("onPublicMessage")) {
                    actionOnPublicMessage(event);
                    } else if (event.getName().equals("onAdminMessage")) {
                   	actionOnAdminMessage(event);
                    } else if (event.getName().equals("onExtensionResponse")) {
                        // This must run before the command chain below, because it fills
                        // ibiboBelraToCommand, which every following branch compares. Commands
                        // with no branch are ignored.
                        ibiboBelraToObj.getEventVariables(event);
                        printMethodName("handleEvent"+"event = "+ event.getName()+"Extension" + ibiboBelraToObj.ibiboBelraToCommand);
                        if (ibiboBelraToObj.ibiboBelraToCommand.equals("logKO")) {
                      	  actionOnLogKO(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("logOK")) {
                       	  actionOnLogOK(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("start")) {
                    	  actionOnStart(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("wait")) {
                    	  actionOnWait(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("pack")) {
                        actionOnPack(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("updateTurns")) {
                        actionOnUpdateTurns(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("rAbuse")) {
                        actionOnRAbuse(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("move")) {
                      	  actionOnMove(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("sUpdate")) {
                        actionOnScoreUpdate(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("seen")) {
                        actionOnSeen(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("switch")) {
                        actionOnSwitch(event);
                        }  else if (ibiboBelraToObj.ibiboBelraToCommand.equals("switchMsg")){
                        	 displaySwitchUserMessage();
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("show")) {
                      	actionOnShow(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("gOver")) {
                        actionOnGameOver(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("jFail")) {
                        actionOnJFail(event);
                        }
                    }
                    // Check events and treat accordingly
                }
            });
    }
    /**
     * Resolves the switching user's name from the room list and falls back to this player's own
     * details. With no name, the toast is skipped, but the amount is still applied.
     */
    private void displaySwitchUserMessage(){
			try {
		    	String id = ibiboBelraToObj.returnVariableString.get("switchUserId");
		    	String amount = ibiboBelraToObj.returnVariableString.get("switchUserAmt");
		    	int userId = Integer.parseInt(id);
		    	String name = "";
		    	for(UserListInRoom user: userListInCurrentRoom){
		    		if(user.getUserId() == userId){
		    			name = user.getUserDisplayName();
		    			break;
		    		}
		    	}
		    	if(name.length() <= 0 && myUserDetails.getUserId() == userId){
		    		name = myUserDetails.getUserDisplayName();
		    	}
		    	if(name.length() > 0){
					// The English text uses a different word order from other languages.
					if (Utils.getCurrentLanguage(BelratoGame.this).equalsIgnoreCase("en")) {
						displayToast(name + " "+getResources().getString(R.string.has_change_card)+" " + amount + " TP-Cash");
					}else{
						displayToast(name + "  "+getResources().getString(R.string.str_for)+"  " + amount + "  TP "+getResources().getString(R.string.has_change_card));
					}
		    	}
		        increasePortValue(amount);		    	
			}catch(Exception e){
				e.printStackTrace();
			}

    	}

    Handler handler;
    private void removeAllBubble() {
    	// walk backwards so removing an entry does not shift the ones still to visit
    	for(int i=chatBubbleViews.size()-1;i>=0;i--){
    		View v = null;
    		try{
    		v = chatBubbleViews.get(i);
    		}catch(Exception e){
    			continue;
    		}
			// Failure to detach a view is ignored so the list entry is still removed.
			try{
	    		   ViewGroup vg = (FrameLayout)findViewById(R.id.stickerFrame);
	    		   vg.removeView(v);
			} catch(Exception e){
				
			}
    		if(v!=null){
    			try{
    				// Removed by object, not index, so the entry that was fetched is the one
    				// dropped.
    				chatBubbleViews.remove(v);
    			} catch(Exception e){
    				continue;
    			}
    		}
    	}
    }
    
    private void actionOnPublicMessage(SFSEvent event) {
    	printMethodName("actionOnPublicMessage");

    	User sender = (User) event.getParams().get("sender");
    	String msg = event.getParams().getString("message");        	
    	View userView = null;
    	int seatIndex = 0;
		// The sender is matched by name against the GUID or by id. Own messages go to seat 0,
		// others to their relative seat; an unmatched sender gets no bubble.
		if (myUserDetails.getUserGUID().equalsIgnoreCase(sender.getName())
				|| myUserDetails.getUserId() == sender.getId()) {
			userView = mUsersLayoutArr[0];
			seatIndex =0;
		}else{  
			for (int itr=0;itr<5;itr++){
				if (userListInCurrentRoom[itr].getUserGUID().equalsIgnoreCase(sender.getName())
						|| userListInCurrentRoom[itr].getUserId() == sender.getId()) {
					userView = mUsersLayoutArr[userListInCurrentRoom[itr].getRelativeSeatId()];
					seatIndex = userListInCurrentRoom[itr].getRelativeSeatId();
					break;
				}
			}
		}
		if (userView != null) {
			ViewGroup vg = (FrameLayout)findViewById(R.id.stickerFrame);
			View view = null;
			if(msg.contains("Sticker") && hasStickerResource(msg)){
				view = getBubbleStickerView(msg, seatIndex, userView, vg);
			}else{
			  view = getBubbleTextView(msg, seatIndex, userView, vg);
			}
			// Tracked so removeAllBubble can clear every bubble still on screen.
			chatBubbleViews.add(view);
			// Message 1 carries the bubble view and is handled 3000 ms later.
			Message message = handler.obtainMessage(1,view);  
			handler.sendMessageDelayed(message, 3000);
		}    	
    }

    private boolean hasStickerResource(String msg){
    	// The sticker key is the text after the first 13 characters; the length check keeps
    	// substring from throwing on shorter messages.
    	return msg.length() >= 13 && hashMap != null && hashMap.get(msg.substring(13)) != null;
    }

    private TextView getBubbleTextView(String msg,int seatIndex,View userView,ViewGroup vg){
		TextView tv = new TextView(this);
		tv.setText(msg);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		tv.setSingleLine(false);
		tv.setPadding(10, 10, 10, 10); 
			
		// Seats 4 and up get a right-pointing bubble placed left of the avatar; all other seats
		// get a left-pointing bubble to its right.
		if (seatIndex >= 4) {
				tv.setBackgroundResource(R.drawable.chat_bubble_right);
			    int factor = Utils.pxToDp(BelratoGame.this,200);
			    lp.setMargins((int)userView.getX() - factor,
					userView.getTop() + 20, 0, 0);
				// The FrameLayout converts these RelativeLayout params into
				// FrameLayout.LayoutParams when the view is added, so the margins are set again on
				// the converted params below.
				vg.addView(tv,lp);
				FrameLayout.LayoutParams tvLP = (FrameLayout.LayoutParams) tv
					.getLayoutParams();
				tvLP.setMargins((int)userView.getX() - factor, userView.getTop() + 20, 0,0);
				tv.setLayoutParams(tvLP);
		} else {
				tv.setBackgroundResource(R.drawable.chat_bubble_left);
				int factor = Utils.pxToDp(BelratoGame.this,20);
				lp.setMargins((int)(userView.getX() + userView.getWidth() + factor),userView.getTop() + 20, 0, 0);
				vg.addView(tv,lp);
				FrameLayout.LayoutParams tvLP = (FrameLayout.LayoutParams) tv
					.getLayoutParams();
				tvLP.setMargins((int)(userView.getX() + userView.getWidth() + factor),userView.getTop() + 20,0, 0);
				tv.setLayoutParams(tvLP);
		}
		return tv;
    }
    
    /**
     * Builds an animated sticker next to the sender's seat; tapping it calls showSticker.
     */
    private View getBubbleStickerView(String msg,int seatIndex,View userView,ViewGroup vg){
    	int px = Utils.pxToDp(BelratoGame.this,100);
    	// Scales the converted size down by 100. For example, if pxToDp returns 150, the GIF width
    	// factor is 1.5.
    	float width = (px* 1.0f) / 100.0f;
		GIFView imageView = new GIFView(this,width);
		// Unboxing throws if the key is absent, so callers check hasStickerResource first.
		int id = hashMap.get(msg.substring(13));
		imageView.setGIFResource(id);
		try{

		// 120 dp in pixels. For example, at density 2.0 the sticker box is 240 px square.
		int pixcel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		
		lp.width = pixcel;
		lp.height = pixcel;

        
		imageView.setPadding(10, 10, 10, 10);

	    
		if (seatIndex >= 4) {
			int factorX = Utils.pxToDp(BelratoGame.this,10);
			int factorY = Utils.pxToDp(BelratoGame.this,20);
		    lp.setMargins((int)userView.getX() - factorX,userView.getTop() + factorY, 0, 0);
		    vg.addView(imageView,lp);
			FrameLayout.LayoutParams tvLP = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			// The final left margin also moves back by half the avatar width, unlike the margin
			// passed to addView.
			tvLP.setMargins((int)userView.getX() -  userView.getWidth()/2 - factorX, userView.getTop() + factorY, 0,0);
			imageView.setLayoutParams(tvLP);	
		} else if(seatIndex == 0){
			int factorX = Utils.pxToDp(BelratoGame.this,20);
			// A negative top offset lifts the sticker above the player's own seat.
			int factorY = 0 - Utils.pxToDp(BelratoGame.this,20);
			lp.setMargins((int)(userView.getX() + userView.getWidth() + factorX),userView.getTop() + factorY, 0, 0);  
			vg.addView(imageView,lp); 
			FrameLayout.LayoutParams tvLP = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			tvLP.setMargins((int)(userView.getX() + userView.getWidth()/2 + factorX),userView.getTop() + factorY,0, 0);
		    imageView.setLayoutParams(tvLP);					
		} else {
			int factorX = Utils.pxToDp(BelratoGame.this,20);
			int factorY = Utils.pxToDp(BelratoGame.this,20);
			lp.setMargins((int)(userView.getX() + userView.getWidth()/2 + factorX),userView.getTop() + factorY, 0, 0);
			vg.addView(imageView,lp);
		    FrameLayout.LayoutParams tvLP = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		    tvLP.setMargins((int)(userView.getX() + userView.getWidth()/2 + factorX),userView.getTop() + factorY,0, 0);
			imageView.setLayoutParams(tvLP);		    
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSticker();			
			}
		});;
		return imageView;
    }


    private void actionOnConnection(SFSEvent event) {    
    	printMethodName("actionOnConnection");

    	// Login to the zone starts only after a successful connection.
    	if (event.getParams().getBool("success")) {
            Log.d("MY_LOG", "On Connection");
    	    //SUCCESS
    	    loginToZone();
    	}
    	else {
    	    //ERROR
    	    showFatalErrorDialog(getString(R.string.server_connect_failed));
    	}
    }

    /**
     * A lost connection always ends in the fatal dialog.
     */
    private void actionOnConnectionLost(SFSEvent event) {
       printMethodName("actionOnConnectionLost");
       showFatalErrorDialog(getString(R.string.network_error));
    }

    private void actionOnLogin(SFSEvent event) {
      printMethodName("actionOnLogin");

      if (!event.getParams().getBool("success")) {
      //ERROR
      String errorMsg;
      // The zone-full case is recognised only by the server's exact error text, ignoring case; any
      // other error gets the generic message. A successful login does nothing here.
      if (event.getParams().getString("error").equalsIgnoreCase("Sorry, this zone is full!")) {
      errorMsg = getString(R.string.sfs_login_error_zone_full);
      }
      else {
      errorMsg = getString(R.string.sfs_login_error_misc);
      }
      showFatalErrorDialog(errorMsg); }

     }    
    HashMap<String,Integer> hashMap;

    /**
     * Can be called off the UI thread, as connectToServer does. Only the dialog creation is posted
     * to the UI thread; the hide calls run on the caller's thread.
     */
    private void showFatalErrorDialog(final String msg) {
    	printMethodName("showFatalErrorDialog");
    	hideProgressDialog();
    	hideTerminationDialog();
    	zoomCardHide();
    	runOnUiThread(new Runnable() {
    		public void run() {
    			// closing the dialog ends the game screen
    			mTerminationDialog = DialogUtils.getDialog(BelratoGame.this, msg,
    					getString(R.string.ok), new View.OnClickListener() {
    				public void onClick(View v) {
    					shutDown();
    				}
    			});
    		}
    	});
    }

}
