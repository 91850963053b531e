/*
 * Sends the signed POST requests of the mini game: the balance load or a play in onGamePlay, and
 * the friend-invite report in getInviteWheel. Each call shows a blocking progress dialog, builds a
 * form map with an MD5 signature over a key code, the user id, the game type and a date string,
 * and queues a Volley StringRequest. The response listener dismisses the progress dialog and reads
 * errno from the JSON body. It then either calls the listener's success method or shows a dialog
 * whose OK button calls onFailure. Both methods use WOF when the type is null.
 */
package belrato.com.tp.minigame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import belrato.com.tp.R;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.DialogUtils;
import belrato.com.tp.utils.RequestQueueProvider;
import belrato.com.tp.utils.Utils;

public class ApiMiniGame {


	/**
	 * Chooses the host when the class loads: BASE_URL and all three Url constants are fixed from
	 * it, so switching servers means changing this flag.
	 */
	public static final boolean isLive = true;
	private static final String LIVE_URL = "https://api.example/BelraTo/";
	private static final String TEST_URL = "https://test.example/testing/apis/";
	private static final String BASE_URL = isLive ? LIVE_URL : TEST_URL;
	interface Url{
		String onLoad = BASE_URL + "TPMiniGameBalance.php";
		String play = BASE_URL + "TPMiniGamePlay.php";
		String inviteFriend = BASE_URL + "TPMiniGameInvite.php";
	}

	public interface PlayListener{
		/**
		 * sr and invites come from SR and Invites; amount and message stay 0 and four empty
		 * strings on the balance load and are filled only for a play.
		 */
		void onSuccess(int sr,int invites,String key, int amount, String[] message, String helpTitle, String helpDetail);
		void onFailure();
	}
	/**
	 * isOnLoad picks the balance endpoint and its key code, otherwise the play endpoint with
	 * another key code; the signature layout and the form fields are the same for both.
	 */
	public static void onGamePlay(final Activity context,final boolean isOnLoad,final PlayListener bonusResponseListener,String inviteType) {
		final ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.wait), null, true);

		final UserDetailObject user = UserDetailObject.getInstance(context);
		if(inviteType == null){
			inviteType = "WOF";
		}
		String url;
		String keyCode;
		if (isOnLoad) {
			url = Url.onLoad;
			keyCode = "ONLOAD_KEY_CODE_PLACEHOLDER";
		}else {
			url = Url.play;
			keyCode = "PLAY_KEY_CODE_PLACEHOLDER";
		}

		// time and src are each used twice, once in the hashed string and once as a posted field,
		// so each is computed once and reused.
		String time = Utils.getBonusDateString();
		String src = Utils.getPlayerSrc(context) + "_" + Utils.getDeviceQualifierWithDensity(context);
		// request signature expected by the server
		String stringToMd5 = keyCode+user.getUserId()+ inviteType+time+src;
		final String skey = Utils.md5(stringToMd5);
		// Field names here are uId and MG, while the invite request uses userId and type.
		final HashMap<String,String> params = new HashMap<String,String>();
		params.put("uId", user.getUserId());
		params.put("skey", skey);
		params.put("MG", inviteType);
		params.put("d", time);
		params.put("src", src);

		StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String responseString) {
				progress.dismiss();
				try {
					JSONObject response = new JSONObject(responseString);
					Log.w("miniGame",responseString);
					// errno 0 is success and 1 the invite limit; any other errno value ends with
					// no dialog and no listener call.
					if(response.has("errno")) {
						if (response.getInt("errno") == 0){

							int sr = response.getInt("SR");
							int invite = response.getInt("Invites");
							int amt = 0;
							// Four empty strings, so callers can index msg[0] to msg[3] even after
							// a balance load.
							String[] msg = new String[]{"","","",""};
							if(!isOnLoad){
								amt = response.getInt("val");
								msg[0]=response.getString("msg1");
								msg[1]=response.getString("msg2");
								msg[2]=response.getString("msg3");
								msg[3]=response.getString("msg4");
							}
							// HEADING, TEXT and key are optional and default to empty strings,
							// while SR, Invites, val and msg1 to msg4 are required: a missing one
							// throws JSONException and ends in onFailure with no dialog.
							String heading = response.optString("HEADING", "");
							String text = response.optString("TEXT", "");
							String key = response.optString("key", "");
							bonusResponseListener.onSuccess(sr, invite,key, amt,msg,heading,text);
						}
						else if(response.getInt("errno") == 1){
							// onFailure is deferred until the user taps OK, so the caller learns
							// of the failure only after the dialog closes.
							DialogUtils.getDialog(context, context.getString(R.string.invite_limit_reached), context.getString(R.string.ok), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(bonusResponseListener!=null){
										bonusResponseListener.onFailure();
									}
								}
							}).show();
						}
					}
					else{
						DialogUtils.getDialog(context, context.getString(R.string.general_error_msg), context.getString(R.string.ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(bonusResponseListener!=null){
									bonusResponseListener.onFailure();
								}
							}
						}).show();
					}
				} catch (JSONException e) {
					// Covers a body that is not JSON as well as a required field that is missing
					// or not a number.
					e.printStackTrace();
					if(bonusResponseListener!=null){
						bonusResponseListener.onFailure();
					}
				}

			}

		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors land here; both listeners dismiss the progress dialog
				// first in every path.
				progress.dismiss();
				DialogUtils.getDialog(context, context.getString(R.string.general_error_msg), context.getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bonusResponseListener!=null){
							bonusResponseListener.onFailure();
						}
					}
				}).show();
			}
		}) {
			// Volley reads the form fields from here when it sends the POST, so the map built
			// above is what is posted.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				return params;
			}
		};
		RequestQueueProvider.getInstance(context).addToRequestQueue(stringRequest);
	}




	public interface InviteBonusListener{
		void onSuccess(long amount, int friends);
		void onFailure();
	}
	/**
	 * friendsString is both posted as data and hashed into the signature; unlike onGamePlay, src
	 * is posted but not hashed, and the date is hashed but not posted.
	 */
	public static void getInviteWheel(final Activity context,String friendsString,final InviteBonusListener bonusResponseListener,String inviteType) {
		final ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.wait), null, true);

		final UserDetailObject user = UserDetailObject.getInstance(context);
		if(inviteType == null){
			inviteType = "WOF";
		}
		String stringToMd5 = "INVITE_KEY_CODE_PLACEHOLDER"+user.getUserId()+friendsString+inviteType+Utils.getBonusDateString();
		final String skey = Utils.md5(stringToMd5);
		final HashMap<String,String> params = new HashMap<String,String>();
		params.put("userId", user.getUserId());
		params.put("data", friendsString);
		params.put("skey", skey);
		params.put("type", inviteType);
		params.put("src", Utils.getPlayerSrc(context)+"_"+Utils.getDeviceQualifierWithDensity(context));

		StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Url.inviteFriend, new Response.Listener<String>() {

			@Override
			public void onResponse(String responseString) {
				progress.dismiss();
				try {
					JSONObject response = new JSONObject(responseString);
					Log.w("invite api",responseString);
					if(response.has("errno")) {
						if (response.getInt("errno") == 0){

							// An amt of 0 leads to the already-invited dialog and onFailure; any
							// other value is shown in the success text and added to the cash.
							final long amt = response.getLong("amt");
							final int users = response.getInt("Users");
							if(amt == 0){
								DialogUtils.getDialog(context, context.getString(R.string.invite_already_msg), context.getString(R.string.ok), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (bonusResponseListener != null) {
											bonusResponseListener.onFailure();
										}
									}
								}).show();
							}
							else {
								DialogUtils.getDialog(context, context.getString(R.string.invite_success, amt), context.getString(R.string.ok), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (bonusResponseListener != null) {
											bonusResponseListener.onSuccess(amt, users);
										}
									}
								}).show();
								// The cash is credited and saved right away, before the user taps
								// OK, while onSuccess runs only on that tap; for example, cash of
								// 500 plus an amt of 200 stores 700.
								user.setUserCash(user.getUserCash()+amt);
								user.save(context);
							}
						}
						else if(response.getInt("errno") == 1){
							DialogUtils.getDialog(context, context.getString(R.string.invite_limit_reached), context.getString(R.string.ok), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(bonusResponseListener!=null){
										bonusResponseListener.onFailure();
									}
								}
							}).show();
						}
					}
					else{
						DialogUtils.getDialog(context, context.getString(R.string.general_error_msg), context.getString(R.string.ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(bonusResponseListener!=null){
									bonusResponseListener.onFailure();
								}
							}
						}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(bonusResponseListener!=null){
						bonusResponseListener.onFailure();
					}
				}

			}

		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				DialogUtils.getDialog(context, context.getString(R.string.general_error_msg), context.getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bonusResponseListener!=null){
							bonusResponseListener.onFailure();
						}
					}
				}).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				return params;
			}
		};
		RequestQueueProvider.getInstance(context).addToRequestQueue(stringRequest);
	}
}
