/*
 * Reads a game-server event into the singleton's public fields: the JSON in the event's "dataObj"
 * parameter is parsed, its "_cmd" value picks a branch, the command name goes into
 * ibiboBelraToCommand, and the chosen fields go into returnVariableString as strings under fixed
 * keys. Callers get the single instance, call getEventVariables, then read those fields. Each call
 * clears the map and the command, so results must be read before the next event is processed.
 * Optional fields get defaults or an "error" entry, while a required field that is missing or
 * malformed turns the command into "exception".
 */
package belrato.com.tp.game;

import android.util.Log;

import it.gotoandplay.smartfoxclient.SFSEvent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ibiboBelraTo {

	/**
	 * Created on first request by getObjectInstance and shared from then on.
	 */
	private static ibiboBelraTo _objectIbiboTP; // singleton object
	/**
	 * Each call refills this map with string values. Numbers are stored as their decimal text, so
	 * readers must parse them back.
	 */
	public HashMap<String, String> returnVariableString;
	public String ibiboBelraToCommand;
	/**
	 * Starts at -1 and is written only by a "logKO" event that carries a code. It is not cleared
	 * at the start of each call, so it keeps its last value.
	 */
	public int vipLoginError;

	private ibiboBelraTo() {
		vipLoginError = -1;
		returnVariableString = new HashMap<String, String>();
		ibiboBelraToCommand = new String();

	}

	/**
	 * Creates the instance lazily on the first call, with no locking.
	 */
	public static ibiboBelraTo getObjectInstance() {

		if (_objectIbiboTP == null) {
			_objectIbiboTP = new ibiboBelraTo();
		}
		return _objectIbiboTP;
	}

	/**
	 * An unknown "_cmd" leaves the command empty and the map empty. The "error" key holds only the
	 * latest message, because each put replaces the previous one.
	 */
	public void getEventVariables(SFSEvent event) {
		// do stuff and put values under keys in HashMap<String,String>
		// returnVariableString
		returnVariableString.clear();
		ibiboBelraToCommand = "";
		try {
			// Any failure here or in a required getter below drops to the outer catch. Entries put
			// before the failure stay in the map.
			JSONObject jsonResponseMessage = new JSONObject(event.getParams().get("dataObj").toString());
			if (jsonResponseMessage.getString("_cmd").equals("logKO")) {
				ibiboBelraToCommand = "logKO";
				try {
					// With no usable "code", vipLoginError keeps its previous value and only the
					// error entry is added.
					vipLoginError = jsonResponseMessage.getInt("code");
				}
				catch (JSONException e) {
					returnVariableString.put("error", "VIP Room login not requested");
				}
			} else if (jsonResponseMessage.getString("_cmd").equals("logOK")) {
				ibiboBelraToCommand = "logOK";
				returnVariableString.put("guid", jsonResponseMessage.getString("name"));
				returnVariableString.put("userId", Integer.toString(jsonResponseMessage.getInt("id")));
				returnVariableString.put("defaultRoom", Integer.toString(jsonResponseMessage.getInt("ei")));
				returnVariableString.put("combinedProperties", jsonResponseMessage.getString("property"));
				// The property string must have at least eight ';'-separated parts. Fewer parts
				// throws after guid, userId, defaultRoom and combinedProperties are already
				// stored, and the command becomes "exception".
				String[] clubProperties = jsonResponseMessage.getString("property").split(";");
				returnVariableString.put("entryAmount", clubProperties[0]);
				returnVariableString.put("maxBetLimit", clubProperties[1]);
				returnVariableString.put("minCashInhand", clubProperties[2]);
				returnVariableString.put("maxSideShowReject", clubProperties[3]);
				returnVariableString.put("maxBlind", clubProperties[4]);
				returnVariableString.put("chanceTimer", clubProperties[5]);
				returnVariableString.put("noOfCardsToBeDealt", clubProperties[6]);
				returnVariableString.put("maxPotAmount", clubProperties[7]);
				returnVariableString.put("zone", jsonResponseMessage.getString("zone"));
				try {
					// A missing bonus does not abort the login; every other login field is still
					// stored.
					returnVariableString.put("dailyBonus", jsonResponseMessage.getString("bonus"));
				}
				catch (JSONException e) {
					returnVariableString.put("error", "Daily Bonus not found");
				}
			} else if (jsonResponseMessage.getString("_cmd").equals("start")) {
				ibiboBelraToCommand = "start";
				returnVariableString.put("ranks", jsonResponseMessage.getString("ranks"));
				returnVariableString.put("suits", jsonResponseMessage.getString("suits"));
				returnVariableString.put("nextTurn", Integer.toString(jsonResponseMessage.getInt("t")));
				returnVariableString.put("tableStakes", Long.toString(jsonResponseMessage.getLong("stakes")));
				returnVariableString.put("betAmount", Long.toString(jsonResponseMessage.getLong("bet")));
			} else if (jsonResponseMessage.getString("_cmd").equals("wait")) {
				ibiboBelraToCommand = "wait";
				returnVariableString.put("usersPlaying", jsonResponseMessage.getString("uPlaying"));
				returnVariableString.put("usersWaiting", jsonResponseMessage.getString("uWaiting"));
				returnVariableString.put("nextTurn", Integer.toString(jsonResponseMessage.getInt("t")));
				// Here tableStakes comes from the "bets" key, while the "start" branch reads it
				// from "stakes".
				returnVariableString.put("tableStakes", Long.toString(jsonResponseMessage.getLong("bets")));
			} else if (jsonResponseMessage.getString("_cmd").equals("pack")) {
				ibiboBelraToCommand = "pack";
				returnVariableString.put("betAmount", Long.toString(jsonResponseMessage.getLong("amt")));
				returnVariableString.put("blindStatus", Integer.toString(jsonResponseMessage.getInt("snapInterval")));
				returnVariableString.put("nextTurn", Integer.toString(jsonResponseMessage.getInt("t")));
				returnVariableString.put("userId", Integer.toString(jsonResponseMessage.getInt("uid")));
				try {
					returnVariableString.put("unpacked", Integer.toString(jsonResponseMessage.getInt("unpacked")));
				}
				catch (JSONException e) {
					returnVariableString.put("error", "unpacked not found");
				}
			} else if (jsonResponseMessage.getString("_cmd").equals("updateTurns")) {
				ibiboBelraToCommand = "updateTurns";
				// Every key in this branch is always present: betAmount defaults to -1 and
				// unpacked to -1 when they are absent.
				if (jsonResponseMessage.has("amt")) {
					returnVariableString.put("betAmount", Long.toString(jsonResponseMessage.getLong("amt")));
				} else {
					returnVariableString.put("betAmount", Long.toString(-1));
				}
				if (jsonResponseMessage.has("t")) {
					// snapInterval is read only when "t" exists, and it is then required. When "t"
					// is absent, blindStatus defaults to 1 and nextTurn to -1.
					returnVariableString.put("blindStatus", Integer.toString(jsonResponseMessage.getInt("snapInterval")));
					returnVariableString.put("nextTurn", Integer.toString(jsonResponseMessage.getInt("t")));
				} else {
					returnVariableString.put("blindStatus", Integer.toString(1));
					returnVariableString.put("nextTurn", Integer.toString(-1));
				}
				if (jsonResponseMessage.has("unpacked")) {
					returnVariableString.put("unpacked", Integer.toString(jsonResponseMessage.getInt("unpacked")));
				} else {
					returnVariableString.put("unpacked", Integer.toString(-1));
				}
			} else if (jsonResponseMessage.getString("_cmd").equals("rAbuse")) {
				ibiboBelraToCommand = "rAbuse";
				returnVariableString.put("userId", Integer.toString(jsonResponseMessage.getInt("uid")));
				try {
					returnVariableString.put("unpacked", Integer.toString(jsonResponseMessage.getInt("unpacked")));
				}
				catch (JSONException e) {
					returnVariableString.put("error", "unpacked not found");
				}
			} else if (jsonResponseMessage.getString("_cmd").equals("move")) {
				ibiboBelraToCommand = "move";
				returnVariableString.put("previousBet", Long.toString(jsonResponseMessage.getLong("pBets")));
				returnVariableString.put("betAmount", Long.toString(jsonResponseMessage.getLong("amt")));
				returnVariableString.put("blindStatus", Integer.toString(jsonResponseMessage.getInt("snapInterval")));
				returnVariableString.put("nextTurn", Integer.toString(jsonResponseMessage.getInt("t")));
				returnVariableString.put("userId", Integer.toString(jsonResponseMessage.getInt("uid")));
				returnVariableString.put("type", jsonResponseMessage.getString("type"));
			} else if (jsonResponseMessage.getString("_cmd").equals("sUpdate")) {
				ibiboBelraToCommand = "sUpdate";
				returnVariableString.put("userId", Integer.toString(jsonResponseMessage.getInt("userId")));
				// score and bonus are each optional, and a failure of either adds only an error
				// entry. A later failure overwrites that message, so only the last missing item is
				// reported.
				try {
					returnVariableString.put("score", Long.toString(jsonResponseMessage.getLong("s")));
				}
				catch (Exception e) {
					returnVariableString.put("error", "Score not found");
				}
				try {
					returnVariableString.put("bonus", jsonResponseMessage.getString("bonus"));
				}
				catch (Exception e) {
					returnVariableString.put("error", "Bonus not found");
				}
				try {
					returnVariableString.put("combinedStats", jsonResponseMessage.getString("stats"));
					// Needs seven '&'-separated parts, the same layout UserListInRoom.setUserStats
					// reads. Fewer parts is caught here, so the entries already put stay and the
					// command stays "sUpdate".
					String[] userStats = jsonResponseMessage.getString("stats").split("&");
					returnVariableString.put("totalGamesPlayed", userStats[0]);
					returnVariableString.put("totalGamesWon", userStats[1]);
					returnVariableString.put("totalGamesLost", userStats[2]);
					returnVariableString.put("totalGamesPacked", userStats[3]);
					returnVariableString.put("totalTrio", userStats[4]);
					returnVariableString.put("lastGiftId", userStats[5]);
					returnVariableString.put("userExperience", userStats[6]);
				}
				catch (Exception e) {
					returnVariableString.put("error", "stats not found");
				}
			} else if (jsonResponseMessage.getString("_cmd").equals("seen")) {
				ibiboBelraToCommand = "seen";
				returnVariableString.put("betAmount", Long.toString(jsonResponseMessage.getLong("amt")));
				returnVariableString.put("blindStatus", Integer.toString(jsonResponseMessage.getInt("snapInterval")));
				returnVariableString.put("userId", Integer.toString(jsonResponseMessage.getInt("uid")));
			} else if (jsonResponseMessage.getString("_cmd").equals("switch")) {
				ibiboBelraToCommand = "switch";
				returnVariableString.put("ranks", jsonResponseMessage.getString("ranks"));
				returnVariableString.put("suits", jsonResponseMessage.getString("suits"));
				returnVariableString.put("switchAmount", Long.toString(jsonResponseMessage.getLong("amt")));
			} else if (jsonResponseMessage.getString("_cmd").equals("switchMsg")) {
				ibiboBelraToCommand = "switchMsg";
				returnVariableString.put("switchUserId", Integer.toString(jsonResponseMessage.getInt("p")));
				returnVariableString.put("switchUserAmt", Long.toString(jsonResponseMessage.getLong("amt")));
			} else if (jsonResponseMessage.getString("_cmd").equals("show")) {
				ibiboBelraToCommand = "show";
				try {
					// Each branch maps the same JSON ids to different roles. For invite and
					// reject, oppId is the initiator and uid the target. For accept, sid is the
					// initiator, oppId the loser and uid the winner. For impossible, uid is the
					// initiator. A code with no branch, such as PROCESS_SHOWCARDS, adds no "type".
					if (jsonResponseMessage.getInt("code") == INVITE_FOR_SHOWCARDS) {
						returnVariableString.put("type", "invite");
						returnVariableString.put("initiator", Integer.toString(jsonResponseMessage.getInt("oppId")));
						returnVariableString.put("target", Integer.toString(jsonResponseMessage.getInt("uid")));
						returnVariableString.put("previousBet", Long.toString(jsonResponseMessage.getLong("pBets")));
					} else if (jsonResponseMessage.getInt("code") == ACCEPT_SHOWCARDS) {
						returnVariableString.put("type", "accept");
						try {
							returnVariableString.put("unpacked", Integer.toString(jsonResponseMessage.getInt("unpacked")));
						}
						catch (Exception e) {
							returnVariableString.put("error", "unpacked not found");
						}
						returnVariableString.put("nextTurn", Integer.toString(jsonResponseMessage.getInt("t")));
						returnVariableString.put("previousBet", Long.toString(jsonResponseMessage.getLong("pBets")));
						returnVariableString.put("betAmount", Long.toString(jsonResponseMessage.getLong("amt")));
						returnVariableString.put("blindStatus", Integer.toString(jsonResponseMessage.getInt("snapInterval")));
						returnVariableString.put("initiator", Integer.toString(jsonResponseMessage.getInt("sid")));
						returnVariableString.put("loserid", Integer.toString(jsonResponseMessage.getInt("oppId")));
						returnVariableString.put("winnerid", Integer.toString(jsonResponseMessage.getInt("uid")));
						returnVariableString.put("initiatorranks", jsonResponseMessage.getString("p1ranks"));
						returnVariableString.put("initiatorsuits", jsonResponseMessage.getString("p1suits"));
						returnVariableString.put("targetranks", jsonResponseMessage.getString("p2ranks"));
						returnVariableString.put("targetsuits", jsonResponseMessage.getString("p2suits"));
					} else if (jsonResponseMessage.getInt("code") == REJECT_SHOWCARDS) {
						returnVariableString.put("type", "reject");
						returnVariableString.put("nextTurn", Integer.toString(jsonResponseMessage.getInt("t")));
						returnVariableString.put("previousBet", Long.toString(jsonResponseMessage.getLong("pBets")));
						returnVariableString.put("betAmount", Long.toString(jsonResponseMessage.getLong("amt")));
						returnVariableString.put("blindStatus", Integer.toString(jsonResponseMessage.getInt("snapInterval")));
						returnVariableString.put("initiator", Integer.toString(jsonResponseMessage.getInt("oppId")));
						returnVariableString.put("target", Integer.toString(jsonResponseMessage.getInt("uid")));
					} else if (jsonResponseMessage.getInt("code") == IMPOSSIBLE_FOR_SHOWCARDS) {
						returnVariableString.put("type", "impossible");
						returnVariableString.put("nextTurn", Integer.toString(jsonResponseMessage.getInt("t")));
						returnVariableString.put("previousBet", Long.toString(jsonResponseMessage.getLong("pBets")));
						returnVariableString.put("betAmount", Long.toString(jsonResponseMessage.getLong("amt")));
						returnVariableString.put("blindStatus", Integer.toString(jsonResponseMessage.getInt("snapInterval")));
						returnVariableString.put("initiator", Integer.toString(jsonResponseMessage.getInt("uid")));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} else if (jsonResponseMessage.getString("_cmd").equals("gOver")) {
				ibiboBelraToCommand = "gOver";
				returnVariableString.put("userId", Integer.toString(jsonResponseMessage.getInt("uid")));
				returnVariableString.put("gOverStats", jsonResponseMessage.getString("gOverStats"));
				try {
					// Encodes forcedShow as "0" for "false" in any case, "1" for any other string
					// value, and "2" when reading it throws.
					if (jsonResponseMessage.getString("forcedShow").equalsIgnoreCase("false")) 
						returnVariableString.put("forcedShow", "0");
					else 
						returnVariableString.put("forcedShow", "1");
				}
				catch (Exception e) {
					returnVariableString.put("forcedShow", "2");
				}
				try {
					// Defaults to -1 when oppId is missing, so readers always find the key.
					returnVariableString.put("oppId", Integer.toString(jsonResponseMessage.getInt("oppId")));
				}
				catch (Exception e) {
					returnVariableString.put("oppId", Integer.toString(-1));
				}
				Log.i("BELRATO", "##########################################");
				Log.i("BELRATO", "##########################################");
				Log.i("BELRATO", "##########################################");
				Log.i("BELRATO", "##########################################");
				// Parses forcedShow back, which cannot fail because every path above stores "0",
				// "1" or "2".
				Log.i("BELRATO", Integer.toString(Integer.parseInt(returnVariableString.get("forcedShow"))));
				Log.i("BELRATO", "##########################################");
				Log.i("BELRATO", "##########################################");
				Log.i("BELRATO", "##########################################");
				Log.i("BELRATO", "##########################################");
			} else if (jsonResponseMessage.getString("_cmd").equals("buy")) {
				ibiboBelraToCommand = "buy";
				returnVariableString.put("userId", Integer.toString(jsonResponseMessage.getInt("uid")));
				returnVariableString.put("giftId", Integer.toString(jsonResponseMessage.getInt("id")));
				returnVariableString.put("result", Integer.toString(jsonResponseMessage.getInt("res")));
				returnVariableString.put("category", Integer.toString(jsonResponseMessage.getInt("category")));
				returnVariableString.put("code", Integer.toString(jsonResponseMessage.getInt("code")));
				returnVariableString.put("currencyType", jsonResponseMessage.getString("ct"));
				returnVariableString.put("buyForAll", jsonResponseMessage.getString("buyForAll"));
				// otherId is optional and defaults to -1. All the other buy fields are required.
				try {
					returnVariableString.put("otherId", Integer.toString(jsonResponseMessage.getInt("otherId")));
				}
				catch (Exception e) {
					returnVariableString.put("otherId", Integer.toString(-1));
				}
			} else if (jsonResponseMessage.getString("_cmd").equals("pTable")) {
				ibiboBelraToCommand = "pTable";
				// Stored as "true" or "false".
				returnVariableString.put("res", Boolean.toString(jsonResponseMessage.getBoolean("res")));
				returnVariableString.put("tableName", jsonResponseMessage.getString("tName"));
				returnVariableString.put("tablePassword", jsonResponseMessage.getString("tPwd"));
			} else if (jsonResponseMessage.getString("_cmd").equals("jFail")) {
				// Sets the command only; the map stays empty.
				ibiboBelraToCommand = "jFail";
			}
		}
		catch (Exception e) {
			// The command "exception" replaces any command name set earlier in this call, but
			// entries already put stay in the map.
			e.printStackTrace();

			ibiboBelraToCommand = "exception";

		}

		// Runs after every call, whether parsing succeeded or not.
		Log.i("ibibo", "ibiboBelraTo Library accessed");

	}

	/**
	 * Result codes compared against the "code" field of a "show" event to choose the invite,
	 * accept, reject or impossible branch.
	 */
	private static final int ACCEPT_SHOWCARDS = 1;
	private static final int INVITE_FOR_SHOWCARDS = 0;
	private static final int REJECT_SHOWCARDS = 2;
	private static final int PROCESS_SHOWCARDS = 3;
	private static final int IMPOSSIBLE_FOR_SHOWCARDS = 4;
}
