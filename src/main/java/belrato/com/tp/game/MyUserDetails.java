package belrato.com.tp.game;

/**
 * The local player at the table: everything a seat holds, plus the room, the bet and the counts
 * the table's limits apply to (blinds played, side shows rejected), whose turn it is, and the
 * seat arithmetic. Server seats run 1..6; relative seat 0 is this player and the others follow
 * round the table.
 */
public class MyUserDetails extends UserListInRoom {
	private static final int SEATS = 6;

	private int myCurrentRoomId = -1;
	private long myBetAmount;
	private int blindPlayed;
	private int sideShowPlayed;
	private boolean sideShowSent;
	private boolean myTurn;
	private boolean inGamePlaying;
	private String myNameOfClub;
	private String dailyBonus;
	private String extraBonus;

	public int getMyCurrentRoomId() {
		return myCurrentRoomId;
	}

	public void setMyCurrentRoomId(int roomId) {
		myCurrentRoomId = roomId;
	}

	public long getMyBetAmount() {
		return myBetAmount;
	}

	public void setMyBetAmount(long amount) {
		myBetAmount = amount;
	}

	public int getBlindPlayed() {
		return blindPlayed;
	}

	/** One more blind played this round. */
	public void setBlindPlayed() {
		blindPlayed++;
	}

	public void resetBlindPlayed() {
		blindPlayed = 0;
	}

	public int getSideShowPlayed() {
		return sideShowPlayed;
	}

	/** One more side show rejected this round. */
	public void setSideShowPlayed() {
		sideShowPlayed++;
	}

	public void resetSideShowPlayed() {
		sideShowPlayed = 0;
	}

	public boolean getSideShowSent() {
		return sideShowSent;
	}

	public void setSideShowSent(boolean sent) {
		sideShowSent = sent;
	}

	public boolean getMyTurn() {
		return myTurn;
	}

	public void setMyTurnTrue() {
		myTurn = true;
	}

	public void setMyTurnFalse() {
		myTurn = false;
	}

	public boolean getInGamePlaying() {
		return inGamePlaying;
	}

	public void setInGamePlayingTrue() {
		inGamePlaying = true;
	}

	public void setInGamePlayingFalse() {
		inGamePlaying = false;
	}

	public String getMyNameOfClub() {
		return myNameOfClub;
	}

	public void setMyNameOfClub(String club) {
		myNameOfClub = club;
	}

	public String getDailyBonus() {
		return dailyBonus;
	}

	public void setDailyBonus(String bonus) {
		dailyBonus = bonus;
	}

	public String getExtraBonus() {
		return extraBonus;
	}

	public void setExtraBonus(String bonus) {
		extraBonus = bonus;
	}

	/** Places another player relative to this one; a user with no seat gets -1. */
	public void setRelativeSeats(UserListInRoom other) {
		if (other == null) {
			return;
		}
		if (other.getSeatId() == -1 || getSeatId() == -1) {
			other.setRelativeSeatId(-1);
		} else {
			other.setRelativeSeatId(getRelativeSeatToHighLight(other.getSeatId()));
		}
	}

	/** The relative seat (0..5, 0 being this player) of a server seat. */
	public int getRelativeSeatToHighLight(int serverSeat) {
		return ((serverSeat - getSeatId()) % SEATS + SEATS) % SEATS;
	}
}
