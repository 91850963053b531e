/*
 * Stand-in for the game's own server (a SmartFox server with the "ZoneManager2" extension), which
 * cannot be had here. It is a plain server, not the real game's rules: it speaks the wire format
 * of the SmartFox client stand-in in stubs/it/gotoandplay/smartfoxclient (one JSON object a line)
 * and answers the extension commands the app sends, computing each answer from the moves and the
 * cards. Its own rules, stated:
 *  - zones: "BelraTo DummyClub-1" (Play Now), "BelraTo Club-76" (Flexi, cards may be switched for
 *    the boot), the VIP and variation zones the backend stand-in lists; each has club variables
 *    (entry;maxBetLimit;minCashInhand;maxSideShowReject;maxBlind;chanceTimer;cards;maxPotAmount);
 *    a VIP zone refuses a user with less than BackendServer.VIP_MIN_CASH (logKO 202);
 *  - tables have six seats (1..6); a player who joins a table with fewer than two others gets
 *    house players, who play blind once, then see and chaal, accept every side show, and ask for
 *    the show after two chaals when two are left;
 *  - a round starts when two or more are ready: each pays the entry (boot) into the pot and gets
 *    three cards from a shuffled deck; turns go round the seats; the stake starts at the boot, a
 *    blind pays the stake, a seen player twice the stake, and a raise doubles the stake, within
 *    maxBetLimit; a side show asks the previous player still in, and is possible only when both
 *    have seen; the show, when two are left, or a pot that reaches maxPotAmount, ends the round;
 *  - hands rank: trail, pure sequence, sequence, colour, pair, high card; the ace is high, and
 *    A-2-3 is the lowest sequence; between equal hands the one who asked loses;
 *  - a player whose turn runs out (chanceTimer, told by rAbuse or seen here 5 s later) packs.
 * Cash is the backend stand-in's (BackendServer.USERS) when both run in one JVM.
 *
 * Run on its own: java -cp target/classes standin.GameServer PORT
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    static final String[] SUITS = {"SPADE", "HEARTS", "CLUBS", "DIAMONDS"};
    /** Rank names by value 2..14 (ace high). */
    static final String[] RANKS = {"", "", "DEUCE", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN",
            "JACK", "QUEEN", "KING", "ACE"};
    static final String FLEXI = "BelraTo Club-76";
    /** How long a house player thinks, and the pause between rounds, in ms. */
    static long houseDelayMs = 1500;
    static long nextRoundDelayMs = 3000;

    private final Map<String, String> zones = new LinkedHashMap<String, String>();
    private final List<Table> tables = new CopyOnWriteArrayList<Table>();
    private final AtomicInteger ids = new AtomicInteger(1);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "GameServer-timer");
        t.setDaemon(true);
        return t;
    });
    private final Random random = new Random();
    private ServerSocket socket;

    public GameServer() {
        zones.put("BelraTo DummyClub-1", "100;3200;200;3;4;20;3;25600");
        zones.put(FLEXI, "100;3200;200;3;4;20;3;25600");
        for (String[] r : BackendServer.VIP_ROOMS) {
            zones.put(r[0], "1000;32000;2000;3;4;20;3;256000");
        }
        for (String[] r : BackendServer.VARIATION_ROOMS) {
            zones.put(r[0], "50;1600;100;3;4;20;3;12800");
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 9339);
        System.out.println("game server stand-in on 127.0.0.1:" + server.port());
    }

    public void start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Client c = new Client(s);
                    Thread t = new Thread(c::run, "GameServer-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "GameServer-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
        timer.shutdownNow();
    }

    /* ---------------------------------- players ---------------------------------- */

    /** Someone at the server: a connected client, or a house player. */
    abstract class Player {
        final int id = ids.incrementAndGet();
        String name;
        String displayName;
        String avatar = "";
        String zone;
        Table table;
        int seat = -1;
        // round state
        boolean ready, inRound, packed, seen;
        int[] cards;
        long bet;
        int blinds, chaals;
        long played, won, lost, packs;

        abstract void send(Map<String, Object> msg);

        boolean isHouse() {
            return false;
        }

        long cash() {
            BackendServer.User u = BackendServer.USERS.get(name);
            return u == null ? houseCash : u.cash;
        }

        long houseCash = 100000;

        void addCash(long amount) {
            BackendServer.User u = BackendServer.USERS.get(name);
            if (u != null) {
                synchronized (u) {
                    u.cash += amount;
                }
            } else {
                houseCash += amount;
            }
        }

        void xt(Object... keyValues) {
            send(Json.obj("e", "xt", "data", Json.obj(keyValues)));
        }

        Map<String, Object> asUser() {
            return Json.obj("id", id, "name", name, "pid", seat, "vars", Json.obj("score", String.valueOf(cash()),
                    "iscore", "0", "stats", stats(), "displayName", displayName, "uAvatar", avatar));
        }

        String stats() {
            return played + "&" + won + "&" + lost + "&" + packs + "&0&0&" + (played * 10);
        }
    }

    final class House extends Player {
        House(int n) {
            name = "house-" + id;
            displayName = "House " + n;
        }

        @Override
        void send(Map<String, Object> msg) {
        }

        @Override
        boolean isHouse() {
            return true;
        }
    }

    final class Client extends Player implements Runnable {
        private final Socket s;
        private Writer out;

        Client(Socket s) {
            this.s = s;
        }

        @Override
        public void run() {
            try {
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> msg = (Map<String, Object>) Json.parse(line);
                        synchronized (GameServer.this) {
                            handle(this, msg);
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                if (!(e instanceof IOException)) {
                    e.printStackTrace();
                }
            } finally {
                synchronized (GameServer.this) {
                    leaveTable(this, true);
                }
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        void send(Map<String, Object> msg) {
            try {
                synchronized (this) {
                    out.write(Json.write(msg));
                    out.write('\n');
                    out.flush();
                }
            } catch (IOException e) {
                // the reader sees the closed socket and leaves
            }
        }
    }

    /* ---------------------------------- tables ---------------------------------- */

    final class Table {
        final int id = ids.incrementAndGet();
        final String zone;
        final Player[] seats = new Player[7];
        boolean running;
        long pot, stake;
        int turn = -1;
        int dealer;
        long turnStarted;
        int[] deck;
        int deckPos;
        int roundNo;
        // a pending side show: who asked, whom, and for how much
        Player sideAsker, sideTarget;
        long sideAmount;

        Table(String zone) {
            this.zone = zone;
        }

        String[] club() {
            return zones.get(zone).split(";");
        }

        long entry() {
            return Long.parseLong(club()[0]);
        }

        long maxBet() {
            return Long.parseLong(club()[1]);
        }

        int chanceTimer() {
            return Integer.parseInt(club()[5]);
        }

        long maxPot() {
            return Long.parseLong(club()[7]);
        }

        List<Player> players() {
            List<Player> list = new ArrayList<Player>();
            for (int i = 1; i <= 6; i++) {
                if (seats[i] != null) {
                    list.add(seats[i]);
                }
            }
            return list;
        }

        List<Player> inRound() {
            List<Player> list = new ArrayList<Player>();
            for (Player p : players()) {
                if (p.inRound && !p.packed) {
                    list.add(p);
                }
            }
            return list;
        }

        int freeSeat() {
            for (int i = 1; i <= 6; i++) {
                if (seats[i] == null) {
                    return i;
                }
            }
            return -1;
        }

        Map<String, Object> asRoom() {
            List<Object> users = new ArrayList<Object>();
            for (Player p : players()) {
                users.add(p.asUser());
            }
            return Json.obj("id", id, "name", zone + " #" + id, "maxUsers", 6, "limbo", false, "priv", false,
                    "count", users.size(), "users", users);
        }

        void broadcast(Map<String, Object> msg, Player except) {
            for (Player p : players()) {
                if (p != except) {
                    p.send(msg);
                }
            }
        }

        /** The next seat after from, clockwise, whose player is still in the round. */
        int nextSeat(int from) {
            for (int k = 1; k <= 6; k++) {
                int s = (from - 1 + k) % 6 + 1;
                Player p = seats[s];
                if (p != null && p.inRound && !p.packed) {
                    return s;
                }
            }
            return -1;
        }

        /** The previous seat before from whose player is still in the round. */
        int previousSeat(int from) {
            for (int k = 1; k <= 6; k++) {
                int s = ((from - 1 - k) % 6 + 6) % 6 + 1;
                Player p = seats[s];
                if (p != null && p.inRound && !p.packed) {
                    return s;
                }
            }
            return -1;
        }
    }

    /* ---------------------------------- messages ---------------------------------- */

    private void handle(Client c, Map<String, Object> msg) {
        String type = String.valueOf(msg.get("t"));
        switch (type) {
            case "login": login(c, str(msg.get("zone")), str(msg.get("name")), str(msg.get("pass"))); break;
            case "logout": leaveTable(c, true); c.zone = null; c.send(Json.obj("e", "logout")); break;
            case "getRoomList": roomList(c); break;
            case "joinRoom": quickPlay(c, null); break;
            case "leaveRoom": leaveTable(c, true); break;
            case "pubMsg":
                if (c.table != null) {
                    c.table.broadcast(Json.obj("e", "pubMsg", "roomId", c.table.id, "userId", c.id, "user", c.asUser(),
                            "msg", str(msg.get("msg"))), null);
                }
                break;
            case "xt":
                @SuppressWarnings("unchecked")
                Map<String, Object> data = msg.get("data") instanceof Map ? (Map<String, Object>) msg.get("data") : Collections.emptyMap();
                extension(c, str(msg.get("cmd")), data);
                break;
            default:
                break;
        }
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static long num(Object o, long otherwise) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return Long.parseLong(str(o));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private void login(Client c, String zone, String name, String pass) {
        if (!zones.containsKey(zone)) {
            c.send(Json.obj("e", "login", "success", false, "error", "Zone " + zone + " does not exist"));
            return;
        }
        c.name = name;
        // the password carries the display name: [auto#]token:hash:NAME:hash@source
        String[] parts = pass.split(":");
        c.displayName = parts.length > 2 && !parts[2].isEmpty() ? parts[2] : name;
        boolean vip = false;
        for (String[] r : BackendServer.VIP_ROOMS) {
            vip |= r[0].equals(zone);
        }
        if (vip && c.cash() < BackendServer.VIP_MIN_CASH) {
            c.xt("_cmd", "logKO", "code", 202);
            return;
        }
        c.zone = zone;
        c.send(Json.obj("e", "login", "success", true, "name", name, "zone", zone));
        c.xt("_cmd", "logOK", "name", name, "id", c.id, "ei", limboRoom(zone), "property", zones.get(zone),
                "zone", zone, "bonus", "0");
        roomList(c);
    }

    /** Each zone has a lobby room, numbered from 147 in zone order. */
    private int limboRoom(String zone) {
        return 147 + new ArrayList<String>(zones.keySet()).indexOf(zone);
    }

    private void roomList(Client c) {
        List<Object> rooms = new ArrayList<Object>();
        rooms.add(Json.obj("id", limboRoom(c.zone), "name", c.zone, "maxUsers", 1000, "limbo", true, "priv", false, "count", 0));
        for (Table t : tables) {
            if (t.zone.equals(c.zone)) {
                rooms.add(t.asRoom());
            }
        }
        c.send(Json.obj("e", "roomList", "rooms", rooms));
    }

    private void extension(Client c, String cmd, Map<String, Object> d) {
        switch (cmd) {
            case "QuickPlay": c.avatar = str(d.get("uAvatar")); quickPlay(c, null); break;
            case "SwitchTable": quickPlay(c, c.table); break;
            case "ready": case "restart": ready(c); break;
            case "move": move(c, str(d.get("type")), num(d.get("amt"), 0)); break;
            case "seen": seen(c); break;
            case "pack": pack(c, false); break;
            case "show": show(c, (int) num(d.get("code"), 0), num(d.get("amt"), 0)); break;
            case "rAbuse": timeUp(c.table, (int) num(d.get("t"), -1), c.seat != (int) num(d.get("t"), -1)); break;
            case "switch": switchCards(c); break;
            default: break;
        }
    }

    /* ---------------------------------- seating ---------------------------------- */

    private void quickPlay(Client c, Table avoid) {
        if (c.zone == null) {
            return;
        }
        long minCash = Long.parseLong(zones.get(c.zone).split(";")[0]) + 10;
        if (c.cash() < minCash) {
            c.xt("_cmd", "jFail");
            c.send(Json.obj("e", "roomLeft", "roomId", c.table != null ? c.table.id : limboRoom(c.zone)));
            return;
        }
        Table best = null;
        for (Table t : tables) {
            if (t.zone.equals(c.zone) && t != avoid && t.freeSeat() != -1
                    && (best == null || t.players().size() > best.players().size())) {
                best = t;
            }
        }
        if (best == null) {
            best = new Table(c.zone);
            tables.add(best);
        }
        if (c.table != null) {
            leaveTable(c, false);
        }
        sit(c, best);
        int others = best.players().size() - 1;
        for (int n = 1; others < 2 && best.freeSeat() != -1; n++, others++) {
            House h = new House(n);
            sit(h, best);
            h.ready = true;
        }
    }

    private void sit(Player p, Table t) {
        p.seat = t.freeSeat();
        p.table = t;
        p.zone = t.zone;
        p.inRound = false;
        p.packed = false;
        p.ready = false;
        t.seats[p.seat] = p;
        p.send(Json.obj("e", "joinOK", "room", t.asRoom()));
        t.broadcast(Json.obj("e", "userEnter", "roomId", t.id, "user", p.asUser()), p);
    }

    /** Takes the player off the table, packing a hand in play. */
    private void leaveTable(Player p, boolean tellSelf) {
        Table t = p.table;
        if (t == null) {
            return;
        }
        if (t.running && p.inRound && !p.packed) {
            pack(p, true);
        }
        t.seats[p.seat] = null;
        t.broadcast(Json.obj("e", "userLeave", "roomId", t.id, "userId", p.id, "userName", p.name), null);
        if (tellSelf) {
            p.send(Json.obj("e", "userLeave", "roomId", t.id, "userId", p.id, "userName", p.name));
        }
        p.table = null;
        p.seat = -1;
        boolean humans = false;
        for (Player q : t.players()) {
            humans |= !q.isHouse();
        }
        if (!humans) {
            tables.remove(t);
            t.running = false;
        }
    }

    /* ---------------------------------- rounds ---------------------------------- */

    private void ready(Client c) {
        Table t = c.table;
        if (t == null) {
            return;
        }
        c.ready = true;
        if (t.running) {
            StringBuilder playing = new StringBuilder();
            StringBuilder waiting = new StringBuilder();
            for (Player p : t.players()) {
                StringBuilder b = p.inRound ? playing : waiting;
                b.append(b.length() > 0 ? "#" : "").append(p.id).append('&').append(p.inRound ? (p.packed ? "Packed" : "Playing") : "Waiting");
            }
            c.xt("_cmd", "wait", "uPlaying", playing.toString(), "uWaiting", waiting.toString(), "t", t.turn, "bets", t.pot);
        } else {
            scheduleStart(t);
        }
    }

    private void scheduleStart(Table t) {
        final int round = t.roundNo;
        timer.schedule(() -> {
            synchronized (GameServer.this) {
                if (!t.running && t.roundNo == round && tables.contains(t)) {
                    startRound(t);
                }
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    private void startRound(Table t) {
        List<Player> players = new ArrayList<Player>();
        for (Player p : t.players()) {
            if (p.ready && p.cash() >= t.entry()) {
                players.add(p);
            }
        }
        if (players.size() < 2) {
            return;
        }
        t.running = true;
        t.roundNo++;
        t.deck = new int[52];
        for (int i = 0; i < 52; i++) {
            t.deck[i] = i;
        }
        for (int i = 51; i > 0; i--) {
            int j = random.nextInt(i + 1), x = t.deck[i];
            t.deck[i] = t.deck[j];
            t.deck[j] = x;
        }
        t.deckPos = 0;
        t.stake = t.entry();
        t.pot = 0;
        t.sideAsker = null;
        for (Player p : players) {
            p.inRound = true;
            p.packed = false;
            p.seen = false;
            p.blinds = 0;
            p.chaals = 0;
            p.cards = deal(t);
            p.bet = t.entry();
            p.addCash(-t.entry());
            p.played++;
            t.pot += t.entry();
        }
        t.dealer = t.nextSeat(t.dealer < 1 ? 6 : t.dealer);
        t.turn = t.nextSeat(t.dealer);
        t.turnStarted = System.currentTimeMillis();
        for (Player p : players) {
            p.xt("_cmd", "start", "ranks", ranks(p.cards), "suits", suits(p.cards), "t", t.turn, "stakes", t.pot, "bet", t.entry());
        }
        for (Player p : t.players()) {
            if (!p.inRound && p.ready && p instanceof Client) {
                ready((Client) p);
            }
        }
        turnBegins(t);
    }

    private int[] deal(Table t) {
        return new int[]{t.deck[t.deckPos++], t.deck[t.deckPos++], t.deck[t.deckPos++]};
    }

    static String ranks(int[] cards) {
        StringBuilder b = new StringBuilder();
        for (int c : cards) {
            b.append(b.length() > 0 ? "#" : "").append(RANKS[c % 13 + 2]);
        }
        return b.toString();
    }

    static String suits(int[] cards) {
        StringBuilder b = new StringBuilder();
        for (int c : cards) {
            b.append(b.length() > 0 ? "#" : "").append(SUITS[c / 13]);
        }
        return b.toString();
    }

    /** What the player at a seat owes this turn: the stake, doubled once seen. */
    private static long due(Player p, Table t) {
        return p.seen ? 2 * t.stake : t.stake;
    }

    private void turnBegins(Table t) {
        t.turnStarted = System.currentTimeMillis();
        final int turn = t.turn;
        final int round = t.roundNo;
        final long started = t.turnStarted;
        Player p = t.seats[turn];
        if (p != null && p.isHouse()) {
            timer.schedule(() -> {
                synchronized (GameServer.this) {
                    if (t.running && t.roundNo == round && t.turn == turn && t.turnStarted == started) {
                        housePlays(t, p);
                    }
                }
            }, houseDelayMs, TimeUnit.MILLISECONDS);
        }
        timer.schedule(() -> {
            synchronized (GameServer.this) {
                if (t.running && t.roundNo == round && t.turn == turn && t.turnStarted == started) {
                    timeUp(t, turn, false);
                }
            }
        }, t.chanceTimer() * 1000L + 5000, TimeUnit.MILLISECONDS);
    }

    private void housePlays(Table t, Player h) {
        if (!h.seen && h.blinds >= 1) {
            seen(h);
        }
        if (t.inRound().size() == 2 && h.seen && h.chaals >= 2) {
            show(h, 0, due(h, t));
        } else {
            move(h, h.seen ? "chaal" : "blind", due(h, t));
        }
    }

    private void move(Player p, String type, long amt) {
        Table t = p.table;
        if (t == null || !t.running || t.seats[t.turn] != p || p.packed) {
            return;
        }
        long due = due(p, t);
        if (amt >= 2 * due && 2 * due <= t.maxBet()) {
            t.stake *= 2;
            due *= 2;
        }
        due = Math.min(due, t.maxBet());
        pay(p, t, due);
        if (p.seen) {
            p.chaals++;
        } else {
            p.blinds++;
        }
        int next = t.nextSeat(t.turn);
        for (Player q : t.players()) {
            q.xt("_cmd", "move", "pBets", due, "amt", t.stake, "snapInterval", q.seen ? 2 : 1, "t", next, "uid", p.id,
                    "type", p.seen ? "chaal" : "blind");
        }
        if (t.pot >= t.maxPot()) {
            forcedShow(t);
            return;
        }
        t.turn = next;
        turnBegins(t);
    }

    private static void pay(Player p, Table t, long amount) {
        p.addCash(-amount);
        p.bet += amount;
        t.pot += amount;
    }

    private void seen(Player p) {
        Table t = p.table;
        if (t == null || !t.running || !p.inRound || p.seen) {
            return;
        }
        p.seen = true;
        for (Player q : t.players()) {
            q.xt("_cmd", "seen", "amt", t.stake, "snapInterval", q.seen ? 2 : 1, "uid", p.id);
        }
    }

    private void pack(Player p, boolean leaving) {
        Table t = p.table;
        if (t == null || !t.running || !p.inRound || p.packed) {
            return;
        }
        p.packed = true;
        p.packs++;
        p.lost++;
        boolean hadTurn = t.seats[t.turn] == p;
        List<Player> left = t.inRound();
        int next = hadTurn ? t.nextSeat(t.turn) : t.turn;
        for (Player q : t.players()) {
            if (q != p || !leaving) {
                q.xt("_cmd", "pack", "amt", t.stake, "snapInterval", q.seen ? 2 : 1, "t", next, "uid", p.id, "unpacked", left.size());
            }
        }
        if (left.size() == 1) {
            gameOver(t, left.get(0), null, null);
        } else if (hadTurn) {
            t.turn = next;
            turnBegins(t);
        }
    }

    /**
     * The player at seat turn ran out of time: they pack, and the turn moves on. Told by another
     * player (check), only once the turn's time has passed here too; a player may give up its own
     * turn at once.
     */
    private void timeUp(Table t, int turn, boolean check) {
        if (t == null || !t.running || t.turn != turn || t.seats[turn] == null) {
            return;
        }
        if (check && System.currentTimeMillis() - t.turnStarted < t.chanceTimer() * 1000L - 1000) {
            return;
        }
        Player p = t.seats[turn];
        p.packed = true;
        p.packs++;
        p.lost++;
        List<Player> left = t.inRound();
        int next = t.nextSeat(turn);
        t.broadcast(Json.obj("e", "xt", "data", Json.obj("_cmd", "rAbuse", "uid", p.id, "unpacked", left.size())), null);
        if (left.size() == 1) {
            gameOver(t, left.get(0), null, null);
            return;
        }
        t.turn = next;
        for (Player q : t.players()) {
            q.xt("_cmd", "updateTurns", "amt", t.stake, "t", next, "snapInterval", q.seen ? 2 : 1, "unpacked", left.size());
        }
        turnBegins(t);
    }

    /* ---------------------------------- shows ---------------------------------- */

    private void show(Player p, int code, long amt) {
        Table t = p.table;
        if (t == null || !t.running) {
            return;
        }
        if (code == 0) {
            if (t.seats[t.turn] != p || p.packed) {
                return;
            }
            long due = Math.min(due(p, t), t.maxBet());
            List<Player> left = t.inRound();
            if (left.size() == 2) {
                pay(p, t, due);
                Player other = left.get(0) == p ? left.get(1) : left.get(0);
                // between equal hands the one who asked loses
                Player winner = compare(p.cards, other.cards) > 0 ? p : other;
                gameOver(t, winner, "false", winner == p ? other : p);
                return;
            }
            Player target = t.seats[t.previousSeat(t.turn)];
            int next = t.nextSeat(t.turn);
            if (!p.seen || target == null || !target.seen) {
                for (Player q : t.players()) {
                    q.xt("_cmd", "show", "code", 4, "t", t.turn, "pBets", 0, "amt", t.stake, "snapInterval", q.seen ? 2 : 1, "uid", p.id);
                }
                return;
            }
            pay(p, t, due);
            t.sideAsker = p;
            t.sideTarget = target;
            t.sideAmount = due;
            t.broadcast(Json.obj("e", "xt", "data", Json.obj("_cmd", "show", "code", 0, "oppId", p.id, "uid", target.id, "pBets", due)), null);
            if (target.isHouse()) {
                final Table table = t;
                timer.schedule(() -> {
                    synchronized (GameServer.this) {
                        if (table.sideTarget == target) {
                            sideShowAnswer(table, true);
                        }
                    }
                }, houseDelayMs, TimeUnit.MILLISECONDS);
            } else {
                final int round = t.roundNo;
                timer.schedule(() -> {
                    synchronized (GameServer.this) {
                        if (t.sideTarget == target && t.roundNo == round) {
                            sideShowAnswer(t, false);
                        }
                    }
                }, t.chanceTimer() * 1000L, TimeUnit.MILLISECONDS);
            }
        } else if ((code == 1 || code == 2) && t.sideTarget == p) {
            sideShowAnswer(t, code == 1);
        }
    }

    private void sideShowAnswer(Table t, boolean accept) {
        Player asker = t.sideAsker, target = t.sideTarget;
        t.sideAsker = null;
        t.sideTarget = null;
        if (!accept) {
            int next = t.nextSeat(t.turn);
            for (Player q : t.players()) {
                q.xt("_cmd", "show", "code", 2, "t", next, "pBets", t.sideAmount, "amt", t.stake, "snapInterval", q.seen ? 2 : 1,
                        "oppId", asker.id, "uid", target.id);
            }
            t.turn = next;
            turnBegins(t);
            return;
        }
        // between equal hands the asker loses
        Player winner = compare(asker.cards, target.cards) > 0 ? asker : target;
        Player loser = winner == asker ? target : asker;
        loser.packed = true;
        loser.lost++;
        List<Player> left = t.inRound();
        int next = t.nextSeat(t.turn);
        for (Player q : t.players()) {
            q.xt("_cmd", "show", "code", 1, "unpacked", left.size(), "t", next, "pBets", t.sideAmount, "amt", t.stake,
                    "snapInterval", q.seen ? 2 : 1, "sid", asker.id, "oppId", loser.id, "uid", winner.id,
                    "p1ranks", ranks(asker.cards), "p1suits", suits(asker.cards),
                    "p2ranks", ranks(target.cards), "p2suits", suits(target.cards));
        }
        if (left.size() == 1) {
            gameOver(t, winner, null, null);
            return;
        }
        t.turn = next;
        turnBegins(t);
    }

    private void forcedShow(Table t) {
        List<Player> left = t.inRound();
        Player best = left.get(0);
        for (Player p : left) {
            if (compare(p.cards, best.cards) > 0) {
                best = p;
            }
        }
        gameOver(t, best, "true", null);
    }

    private void gameOver(Table t, Player winner, String forcedShow, Player opponent) {
        t.running = false;
        t.sideAsker = null;
        t.sideTarget = null;
        winner.addCash(t.pot);
        winner.won++;
        StringBuilder stats = new StringBuilder();
        for (Player p : t.players()) {
            if (!p.inRound) {
                continue;
            }
            if (p != winner && !p.packed) {
                p.lost++;
            }
            long gain = p == winner ? t.pot - p.bet : -p.bet;
            stats.append(stats.length() > 0 ? ";" : "").append(p.id).append('%').append(p == winner ? 1 : 0).append('%')
                    .append(gain).append('%').append(p.cash()).append('%').append(ranks(p.cards)).append('%').append(suits(p.cards));
        }
        BackendServer.User u = BackendServer.USERS.get(winner.name);
        if (u != null) {
            synchronized (u) {
                u.handsWon++;
            }
        }
        Map<String, Object> over = Json.obj("_cmd", "gOver", "uid", winner.id, "gOverStats", stats.toString());
        if (forcedShow != null) {
            over.put("forcedShow", forcedShow);
        }
        if (opponent != null) {
            over.put("oppId", opponent.id);
        }
        t.broadcast(Json.obj("e", "xt", "data", over), null);
        for (Player p : t.players()) {
            if (p.inRound) {
                t.broadcast(Json.obj("e", "xt", "data", Json.obj("_cmd", "sUpdate", "userId", p.id, "s", p.cash(),
                        "bonus", "0", "stats", p.stats())), null);
            }
            p.inRound = false;
            p.ready = p.isHouse();
        }
        t.pot = 0;
        t.turn = -1;
        final int round = t.roundNo;
        timer.schedule(() -> {
            synchronized (GameServer.this) {
                if (!t.running && t.roundNo == round && tables.contains(t)) {
                    startRound(t);
                }
            }
        }, 15000 + nextRoundDelayMs, TimeUnit.MILLISECONDS);
    }

    /** Flexi: a player who has seen may switch cards for the boot. */
    private void switchCards(Client c) {
        Table t = c.table;
        if (t == null || !t.running || !c.inRound || c.packed || !c.seen || !FLEXI.equals(t.zone) || t.deckPos + 3 > 52) {
            return;
        }
        long fee = t.entry();
        pay(c, t, fee);
        c.cards = deal(t);
        c.xt("_cmd", "switch", "ranks", ranks(c.cards), "suits", suits(c.cards), "amt", fee);
        t.broadcast(Json.obj("e", "xt", "data", Json.obj("_cmd", "switchMsg", "p", c.id, "amt", fee)), c);
    }

    /* ---------------------------------- hands ---------------------------------- */

    /** Positive when hand a beats hand b, 0 when they are equal. */
    static int compare(int[] a, int[] b) {
        long sa = strength(a), sb = strength(b);
        return Long.compare(sa, sb);
    }

    /** Category (5 trail .. 0 high card) then the deciding values, as one number. */
    static long strength(int[] cards) {
        int[] v = new int[3];
        for (int i = 0; i < 3; i++) {
            v[i] = cards[i] % 13 + 2;
        }
        Arrays.sort(v);
        int lo = v[0], mid = v[1], hi = v[2];
        boolean flush = cards[0] / 13 == cards[1] / 13 && cards[1] / 13 == cards[2] / 13;
        boolean run = (hi - mid == 1 && mid - lo == 1);
        int runHigh = hi;
        if (lo == 2 && mid == 3 && hi == 14) {
            run = true;
            runHigh = 1;
        }
        int category;
        int k1, k2, k3;
        if (lo == hi) {
            category = 5;
            k1 = hi; k2 = 0; k3 = 0;
        } else if (run && flush) {
            category = 4;
            k1 = runHigh; k2 = 0; k3 = 0;
        } else if (run) {
            category = 3;
            k1 = runHigh; k2 = 0; k3 = 0;
        } else if (flush) {
            category = 2;
            k1 = hi; k2 = mid; k3 = lo;
        } else if (lo == mid || mid == hi) {
            category = 1;
            k1 = mid;
            k2 = lo == mid ? hi : lo;
            k3 = 0;
        } else {
            category = 0;
            k1 = hi; k2 = mid; k3 = lo;
        }
        return ((category * 16L + k1) * 16 + k2) * 16 + k3;
    }
}
