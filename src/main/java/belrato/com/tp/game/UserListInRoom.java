/*
 * Holds one seated player's state for a card table: ids, seat positions, name, profile and image
 * links, scores, win/loss statistics, three-card hand image code and per-round flags. Setters
 * parse raw values into fields: the display name is cut to a first name, a numeric GUID produces
 * image and profile links, an ampersand-joined stats string is split into seven counters, and
 * rank/suit word lists become a card image code. getUserStats rebuilds the same seven-field string
 * that setUserStats and resetUserStats read.
 */
package belrato.com.tp.game;

public class UserListInRoom {
	private int userID;
	private int seatId;
	private int relativeSeatId;
	private String userDisplayName;
	private String userFirstName;
	private String userDisplayImageLink;
	private String userGUID;
	private long userScore;
	private long userIScore;
	private long totalGamesPlayed;
	private long totalGamesWon;
	private long totalGamesLost;
	private long totalGamesPacked;
	private long totalTrio;
	private long lastGiftId;
	private long userExperience;
	private int[] userStats;
	private String userCardImageSeries;
	private boolean cardsSeen;
	private boolean addFriend;
	private boolean packedCards;

	private long userGain;
	private String userProfileURL;

	public void setUserDisplayImageLink(String userDisplayImageLink) {
		this.userDisplayImageLink = userDisplayImageLink;
	}

	public String getUserProfileLink() {
		return userProfileURL;
	}

	public String getUserImageLink() {
		return userDisplayImageLink;
	}

	public void setUserGain(long temp) {
		userGain = temp;
	}

	public long getUserGain() {
		return userGain;
	}

	public void resetUserGain() {
		userGain = 0;
	}

	public void setCardSeen() {
		cardsSeen = true;
	}

	public void resetCardSeen() {
		cardsSeen = false;
	}

	public boolean getCardsSeen() {
		return cardsSeen;
	}

	/**
	 * Defaults: userID 0, both seat ids -1, score -1, empty image and profile links, and all round
	 * flags cleared; the name, GUID and stats fields stay null or zero until set.
	 */
	public UserListInRoom() {
		userID = 0;
		seatId = -1;
		relativeSeatId = -1;
		userDisplayImageLink = "";
		userScore = -1;
		cardsSeen = false;
		addFriend = false;
		packedCards = false;
		userGain = 0;
		userProfileURL = "";
	}

	public void setUserId(int tempUserId) {
		userID = tempUserId;
	}

	public void setSeatId(int tempSeatId) {
		seatId = tempSeatId;
	}

	public void setRelativeSeatId(int tempSeatId) {
		relativeSeatId = tempSeatId;
	}

	/**
	 * The first name is the text before the first space, so "Ace Player" gives "Ace", and a name
	 * with no space is used whole. The name must not be null, because indexOf runs outside the try
	 * block.
	 */
	public void setUserDisplayName(String tempUserDisplayName) {
		userDisplayName = tempUserDisplayName;
		if (userDisplayName.indexOf(" ") == -1)
			userFirstName = userDisplayName;
		else {
			try {
				userFirstName = userDisplayName.substring(0,userDisplayName.indexOf(" "));
			} 
			catch (Exception e) {
				e.printStackTrace();
				userFirstName = userDisplayName;
			}
		}

	}
	
	public String getUserFirstName() {
		return userFirstName;
	}

	/**
	 * Links are built only when the GUID parses as a long. On a NumberFormatException, which
	 * includes a null GUID, the GUID is still stored but both links keep their earlier values,
	 * which are empty strings after the constructor.
	 */
	public void setUserGUID(String tempUserGUID) {
		userGUID = tempUserGUID;
		try {
			Long.parseLong(userGUID);
			userDisplayImageLink = "https://graph.facebook.com/" + userGUID + "/picture?type=square&width=500&height=500";
			userProfileURL = "http://touch.facebook.com/profile.php?id=" + userGUID;
		}
		catch (NumberFormatException e) {
			
		}
	}

	public void setUserScore(long tempUserScore) {
		userScore = tempUserScore;
	}

	public void setUserIScore(long tempUserIScore) {
		userIScore = tempUserIScore;
	}

	/**
	 * Expects at least seven '&'-separated numbers in a fixed order, e.g. "10&4&5&1&0&7&250".
	 * Fewer fields or a non-numeric field throws part way through, leaving the counters already
	 * assigned updated.
	 */
	public void setUserStats(String temp) {
		String[] stats = temp.split("&");
		totalGamesPlayed = Long.parseLong(stats[0]);
		totalGamesWon = Long.parseLong(stats[1]);
		totalGamesLost = Long.parseLong(stats[2]);
		totalGamesPacked = Long.parseLong(stats[3]);
		totalTrio = Long.parseLong(stats[4]);
		lastGiftId = Long.parseLong(stats[5]);
		userExperience = Long.parseLong(stats[6]);
	}

	/**
	 * Same layout as setUserStats, but every field except lastGiftId is parsed as an int, so a
	 * value outside the int range throws NumberFormatException here, where setUserStats would
	 * accept it.
	 */
	public void resetUserStats(String temp) { 
		String[] stats = temp.split("&");
		totalGamesPlayed = Integer.parseInt(stats[0]);
		totalGamesWon = Integer.parseInt(stats[1]);
		totalGamesLost = Integer.parseInt(stats[2]);
		totalGamesPacked = Integer.parseInt(stats[3]);
		totalTrio = Integer.parseInt(stats[4]);
		lastGiftId = Long.parseLong(stats[5]);
		userExperience = Integer.parseInt(stats[6]);
	}

	/**
	 * Clears only the user id, back to the constructor's 0; the seat, name, score and stats stay
	 * as they were.
	 */
	public void userGoneAway() {
		userID = 0;
	}

	public int getUserId() {
		return userID;
	}

	public int getSeatId() {
		return seatId;
	}

	public int getRelativeSeatId() {
		return relativeSeatId;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public String getUserDisplayImage() {
		return userDisplayImageLink;
	}
	
	public String getUserGUID() {
		return userGUID;
	}

	public long getUserScore() {
		return userScore;
	}

	public long getUserIScore() {
		return userIScore;
	}

	/**
	 * Joins the seven counters in the order setUserStats reads them, so its output can be passed
	 * back to that method.
	 */
	public String getUserStats() {
		return Long.toString(totalGamesPlayed) + "&" + Long.toString(totalGamesWon) + "&" + Long.toString(totalGamesLost) + "&" + Long.toString(totalGamesPacked) + "&" + Long.toString(totalTrio) + "&" + Long.toString(lastGiftId) + "&" + Long.toString(userExperience);
	}

	public long getTotalGamesPlayed() {
		return totalGamesPlayed;
	}

	public long getTotalGamesWon() {
		return totalGamesWon;
	}

	public long getTotalGamesLost() {
		return totalGamesLost;
	}

	public long getTotalGamesPacked() {
		return totalGamesPacked;
	}

	public long getTotalTrio() {
		return totalTrio;
	}

	public long getLastGiftId() {
		return lastGiftId;
	}

	public long getUserExperience() {
		return userExperience;
	}

	public void setCardSeriesImage(String tempCards, String tempSuits) {
		userCardImageSeries = new String(findCardSeriesImage(tempCards, tempSuits));
	}

	public String getCardSeriesImage() {
		return userCardImageSeries;
	}
	
	/**
	 * Both inputs need at least three '#'-separated entries, paired by position. Example: ranks
	 * "ACE#KING#TEN" with suits "HEARTS#SPADE#DIAMONDS" gives "c14#c13#c49".
	 */
	public String findCardSeriesImage(String tempCards, String tempSuits){
		String[] cardarray = tempCards.split("#");
		String[] suitarray = tempSuits.split("#");
		String firstCard = colorAndNumber(suitarray[0], cardarray[0]);
		String secondCard = colorAndNumber(suitarray[1], cardarray[1]);
		String thirdCard = colorAndNumber(suitarray[2], cardarray[2]);
		String finalCardSeries = "c" + firstCard + "#" + "c" + secondCard + "#" + "c" + thirdCard;
		return finalCardSeries;
	}

	/**
	 * Each suit adds an offset in steps of 13 (SPADE 0, HEARTS 13, CLUBS 26, DIAMONDS 39) and each
	 * rank adds 1 for ACE through 13 for KING, with case ignored. Unrecognised words add nothing,
	 * so an unknown suit counts like SPADE and an unknown rank adds 0.
	 */
	public static String colorAndNumber(String suit, String num) {

		int i = 0;

		if (suit.equalsIgnoreCase("SPADE")) {
			i = 00;
		} else if (suit.equalsIgnoreCase("HEARTS")) {
			i = 13;
		} else if (suit.equalsIgnoreCase("CLUBS")) {
			i = 26;
		} else if (suit.equalsIgnoreCase("DIAMONDS")) {
			i = 39;
		}

		if (num.equalsIgnoreCase("ACE")) {
			i = i + 1;
		} else if (num.equalsIgnoreCase("DEUCE")) {
			i = i + 2;
		} else if (num.equalsIgnoreCase("THREE")) {
			i = i + 3;
		} else if (num.equalsIgnoreCase("FOUR")) {
			i = i + 4;
		} else if (num.equalsIgnoreCase("FIVE")) {
			i = i + 5;
		} else if (num.equalsIgnoreCase("SIX")) {
			i = i + 6;
		} else if (num.equalsIgnoreCase("SEVEN")) {
			i = i + 7;
		} else if (num.equalsIgnoreCase("EIGHT")) {
			i = i + 8;
		} else if (num.equalsIgnoreCase("NINE")) {
			i = i + 9;
		} else if (num.equalsIgnoreCase("TEN")) {
			i = i + 10;
		} else if (num.equalsIgnoreCase("JACK")) {
			i = i + 11;
		} else if (num.equalsIgnoreCase("QUEEN")) {
			i = i + 12;
		} else if (num.equalsIgnoreCase("KING")) {
			i = i + 13;
		}

		String s = Integer.toString(i);

		// Pads to two digits so that SPADE ACE gives "01" rather than "1".
		if (i < 10) {
			s = "0" + s;
		}
		return (s);
	}

	public void setAddFriend(boolean temp) {
		addFriend = temp;
	}

	public boolean getAddFriend() {
		return addFriend;
	}

	public void setPackedCards(boolean temp) {
		packedCards = temp;
	}

	public boolean getPackedCards() {
		return packedCards;
	}
}
