package belrato.com.tp.game;

/**
 * The table's rules as the server sends them at login (the club variables), and the state of the
 * round on it: turns, stakes, the last bet, the show, the game-over stats and the winner.
 */
public class BelratoClubDetails {
	/** True once a show is possible (two players left, or the server said so). */
	public boolean showPossible = false;

	private long entryAmount;
	/** -1: no limit. */
	private long maxBetLimit = -1;
	private long minCashInhand;
	private int maxSideShowReject;
	private int maxBlind;
	/** Seconds a player has for a turn. */
	private int chanceTimer;
	private int noOfCardsToBeDealt = 3;
	private long maxPotAmount;

	private int nextTurn = -1;
	private int lastTurn = -1;
	private long stakes;
	private long lastBetAmount;
	private boolean show;
	private String gameOverStats;
	private String oppId;
	private int winnerId = -1;
	private String winnerName;
	private String winnerImage;

	/**
	 * Reads "entry;maxBetLimit;minCashInhand;maxSideShowReject;maxBlind;chanceTimer;
	 * noOfCardsToBeDealt;maxPotAmount".
	 */
	public void setClubVariables(String combined) {
		String[] v = combined.split(";");
		entryAmount = Long.parseLong(v[0].trim());
		maxBetLimit = Long.parseLong(v[1].trim());
		minCashInhand = Long.parseLong(v[2].trim());
		maxSideShowReject = Integer.parseInt(v[3].trim());
		maxBlind = Integer.parseInt(v[4].trim());
		chanceTimer = Integer.parseInt(v[5].trim());
		noOfCardsToBeDealt = Integer.parseInt(v[6].trim());
		maxPotAmount = Long.parseLong(v[7].trim());
	}

	public long getEntryAmount() {
		return entryAmount;
	}

	public long getMaxBetLimit() {
		return maxBetLimit;
	}

	/** True when the table has a bet limit and amount is above it. */
	public boolean exceedsBetLimit(long amount) {
		return maxBetLimit != -1 && amount > maxBetLimit;
	}

	public long getMinCashInhand() {
		return minCashInhand;
	}

	public int getMaxSideShowReject() {
		return maxSideShowReject;
	}

	public int getMaxBlind() {
		return maxBlind;
	}

	public int getChanceTimer() {
		return chanceTimer;
	}

	public int getNoOfCardsToBeDealt() {
		return noOfCardsToBeDealt;
	}

	public long getMaxPotAmount() {
		return maxPotAmount;
	}

	public int getNextTurn() {
		return nextTurn;
	}

	public void setNextTurn(int turn) {
		nextTurn = turn;
	}

	public int getLastTurn() {
		return lastTurn;
	}

	public void setLastTurn(int turn) {
		lastTurn = turn;
	}

	public long getStakes() {
		return stakes;
	}

	public void setStakes(long amount) {
		stakes = amount;
	}

	public long getLastBetAmount() {
		return lastBetAmount;
	}

	public void setLastBetAmount(long amount) {
		lastBetAmount = amount;
	}

	public boolean getShow() {
		return show;
	}

	public void setShow(boolean value) {
		show = value;
	}

	public String getGameOverStats() {
		return gameOverStats;
	}

	public void setGameOverStats(String stats) {
		gameOverStats = stats;
	}

	public String getOppId() {
		return oppId;
	}

	public void setOppId(String id) {
		oppId = id;
	}

	public int getwinnerId() {
		return winnerId;
	}

	public void setwinnerId(int id) {
		winnerId = id;
	}

	public String getWinnerName() {
		return winnerName;
	}

	public void setWinnerName(String name) {
		winnerName = name;
	}

	public String getWinnerImage() {
		return winnerImage;
	}

	public void setWinnerImage(String image) {
		winnerImage = image;
	}
}
