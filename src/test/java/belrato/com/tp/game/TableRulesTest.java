/*
 * Plain JUnit tests, run without Robolectric, of MyUserDetails seat numbering and play counters,
 * and of BelratoClubDetails reading its semicolon-separated club string.
 */
package belrato.com.tp.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The seat arithmetic and the club variables the table's rules rest on. */
public class TableRulesTest {

    @Test
    public void serverSeatsBecomeSeatsRelativeToMe() {
        MyUserDetails me = new MyUserDetails();
        me.setSeatId(5);
        // With my seat at 5, the expected values fit (server seat - 5 + 6) mod 6: seat 6 gives 1,
        // seat 1 gives 2, and seat 4 gives 5.
        assertEquals(0, me.getRelativeSeatToHighLight(5));
        assertEquals(1, me.getRelativeSeatToHighLight(6));
        assertEquals(2, me.getRelativeSeatToHighLight(1));
        assertEquals(5, me.getRelativeSeatToHighLight(4));

        UserListInRoom other = new UserListInRoom();
        other.setSeatId(2);
        me.setRelativeSeats(other);
        assertEquals(3, other.getRelativeSeatId());
        UserListInRoom spectator = new UserListInRoom();
        // A user whose seat was never set must get -1.
        me.setRelativeSeats(spectator);
        assertEquals(-1, spectator.getRelativeSeatId());
    }

    @Test
    public void blindAndSideShowCountsGrowAndReset() {
        MyUserDetails me = new MyUserDetails();
        me.setBlindPlayed();
        me.setBlindPlayed();
        me.setSideShowPlayed();
        assertEquals(2, me.getBlindPlayed());
        assertEquals(1, me.getSideShowPlayed());
        me.resetBlindPlayed();
        me.resetSideShowPlayed();
        assertEquals(0, me.getBlindPlayed());
        assertEquals(0, me.getSideShowPlayed());
    }

    @Test
    public void clubVariablesAreReadInTheirOrder() {
        BelratoClubDetails club = new BelratoClubDetails();
        // The eight fields are read in order as entry, max bet, min cash in hand, max side-show
        // rejects, max blind, chance timer, cards dealt and max pot. A later string replaces the
        // values, and -1 is stored as given.
        club.setClubVariables("100;3200;200;3;4;20;3;25600");
        assertEquals(100, club.getEntryAmount());
        assertEquals(3200, club.getMaxBetLimit());
        assertEquals(200, club.getMinCashInhand());
        assertEquals(3, club.getMaxSideShowReject());
        assertEquals(4, club.getMaxBlind());
        assertEquals(20, club.getChanceTimer());
        assertEquals(3, club.getNoOfCardsToBeDealt());
        assertEquals(25600, club.getMaxPotAmount());
        club.setClubVariables("50;-1;100;2;3;15;3;12800");
        assertEquals(-1, club.getMaxBetLimit());
    }
}
