/*
 * Stand-in for the game's web backend (play.example, api.example, rateus.example ...) and for the
 * WeChat web API (api.weixin.qq.com), neither of which can be reached here. It is a plain HTTP
 * server on the JDK's com.sun.net.httpserver that answers every request the app makes, from the
 * request and what it holds: the users it has signed up or seen (guests, Facebook and WeChat ids)
 * with their cash, hands won, bonus dates, used promo codes, invited friends and mini-game spins.
 * It does not hold the real backend's rules; its own are plain and stated where they are kept.
 * The app reaches it through the setting "belrato.backend" (see RequestQueueProvider); pictures
 * it names (avatars, mats, promotions) are links to itself.
 *
 * Run on its own: java -cp target/classes standin.BackendServer PORT
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class BackendServer {
    /** Cash a user starts with. */
    static final long START_CASH = 10000;
    static final long DAILY_BONUS = 1000;
    static final long RATE_US_BONUS = 500;
    /** Cash per friend for an invite through Facebook or WeChat. */
    static final long INVITE_BONUS = 200;
    /** A free mini-game spin comes back this long after the last free one. */
    static final int FREE_SPIN_SECONDS = 4 * 60 * 60;
    /** Promo codes: each pays its amount once a user. */
    static final Map<String, Long> PROMO_CODES = new LinkedHashMap<String, Long>();
    /** Lucky wheel cells 1..12 and what each pays. */
    static final long[] WHEEL = {0, 100, 200, 50, 500, 100, 1000, 50, 200, 100, 2000, 50, 300};
    /** Slot symbols 0..13: three alike pay 100 * (symbol + 1) * 10, two alike 100 * (symbol + 1). */
    static final int SLOT_SYMBOLS = 14;

    static {
        PROMO_CODES.put("WELCOME100", 100L);
        PROMO_CODES.put("BELRATO500", 500L);
        PROMO_CODES.put("LUCKY1000", 1000L);
    }

    /** The rooms besides Play Now and Flexi: zone name and the name shown. */
    static final String[][] VIP_ROOMS = {{"BelraTo VIP-1", "Royal"}, {"BelraTo VIP-2", "Diamond"}};
    static final String[][] VARIATION_ROOMS = {{"BelraTo Joker", "Joker"}, {"BelraTo Muflis", "Muflis"}, {"BelraTo AK47", "AK47"}};
    /** The newest version of the app that the backend offers: the setting "backend.version" (CODE:NAME), else the app's own. */
    private static final String[] VERSION_SETTING = System.getProperty("backend.version", "1:2.5").split(":", 2);
    public static volatile int latestVersionCode = Integer.parseInt(VERSION_SETTING[0]);
    public static volatile String latestVersionName = VERSION_SETTING.length > 1 ? VERSION_SETTING[1] : "";
    /** VIP rooms let in users with at least this much cash (the game server asks). */
    static final long VIP_MIN_CASH = 20000;

    /** A user the backend knows. */
    static final class User {
        final String id;
        final String type;
        String name;
        String image = "";
        long cash = START_CASH;
        long handsWon;
        String bonusDate;
        boolean rated;
        /** Whether the app has asked for this user's profile yet: the first time, the user is new. */
        boolean profiled;
        final String refCode;
        final Set<String> usedCodes = new HashSet<String>();
        final Set<String> invited = new HashSet<String>();
        final Map<String, long[]> miniGames = new HashMap<String, long[]>();

        User(String id, String type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.refCode = "R" + Integer.toHexString(id.hashCode() & 0xfffff).toUpperCase();
        }

        /** {next free spin (epoch seconds), invite spins} of a mini game. */
        long[] miniGame(String game) {
            long[] state = miniGames.get(game);
            if (state == null) {
                state = new long[]{0, 0};
                miniGames.put(game, state);
            }
            return state;
        }
    }

    /** Everything the stand-ins hold; the game server shares it. */
    static final Map<String, User> USERS = new ConcurrentHashMap<String, User>();
    private static int guestCount;

    private final Map<String, String[]> weChatTokens = new ConcurrentHashMap<String, String[]>();
    private final Random random = new Random();
    private HttpServer server;
    private String base;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer backend = new BackendServer();
        backend.start(port);
        System.out.println("backend stand-in on " + backend.base());
    }

    /** Starts on the port (0: any free one) of 127.0.0.1. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String base() {
        return base;
    }

    static synchronized User user(String id, String type, String name) {
        User u = USERS.get(id);
        if (u == null) {
            u = new User(id, type, name);
            USERS.put(id, u);
        }
        return u;
    }

    /** A user's cash as held here, or -1 for a user it does not know. */
    public static long cashOf(String id) {
        User u = USERS.get(id);
        return u == null ? -1 : u.cash;
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = new HashMap<String, String>(q);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.contains("json")) {
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        String name = path.substring(path.lastIndexOf('/') + 1);

        if (name.endsWith(".png") || name.endsWith(".jpg") || name.equals("picture")) {
            reply(ex, 200, "image/png", picture(path));
            return;
        }
        Object answer;
        switch (name) {
            case "TPScoreNewAndroid.php": answer = profile(p); break;
            case "TPDailyBonus.php": answer = dailyBonus(p); break;
            case "TPUData.php": case "wcdata.php": answer = Json.obj("errno", 0); break;
            case "TPCheckCode.php": answer = promoCode(p); break;
            case "TPGuestSignup.php": answer = guestSignup(p); break;
            case "lb.php": answer = friendsLeaderboard(p); break;
            case "TPGLBHandsWon.php": answer = globalLeaderboard(p); break;
            case "TPRateUs.php": answer = rateUs(p); break;
            case "TPMiniGameBalance.php": answer = miniGame(p, false); break;
            case "TPMiniGamePlay.php": answer = miniGame(p, true); break;
            case "TPMiniGameInvite.php": answer = miniGameInvite(p); break;
            case "TPInviteBonus.php": answer = inviteBonus(p); break;
            case "TPZoneListing.php": answer = zoneListing(); break;
            // Any code is accepted, as often as it is sent, and appid, secret and grant_type are
            // never read, whereas the public WeChat endpoint checks the app's credentials and
            // rejects a code that is unknown or already used.
            case "access_token": answer = weChatToken(p.get("code"), null); break;
            case "refresh_token": answer = weChatToken(null, p.get("refresh_token")); break;
            case "userinfo": answer = weChatUserInfo(p); break;
            case "friends": answer = weChatFriends(p); break;
            case "profiles": answer = weChatProfiles(new String(body, StandardCharsets.UTF_8)); break;
            default:
                reply(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
                return;
        }
        reply(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    /* ---------------------------------- profile ---------------------------------- */

    private static String typeOf(String src) {
        if (src == null) {
            return "fb";
        }
        return src.contains("guest") ? "guest" : src.contains("_wc") ? "wc" : "fb";
    }

    private Object profile(Map<String, String> p) {
        String uid = p.get("uid");
        User u = user(uid, typeOf(p.get("sr")), "Player " + uid);
        Map<String, Object> r;
        synchronized (u) {
            boolean isNew = !u.profiled;
            u.profiled = true;
            r = Json.obj(
                    "MG_Bal", Json.obj("WOF", spins(u, "WOF"), "SM", spins(u, "SM")),
                    "score", String.valueOf(u.cash),
                    "uid", u.id,
                    "newUser", isNew,
                    "invite", Json.obj("fb", invite(10), "wc", invite(10), "wa", invite(5)),
                    "help1", help("en"),
                    "help1_hi", help("hi"),
                    "marquee", Collections.singletonList(Json.obj("title", "Welcome to BelraTo! Daily bonus every day.",
                            "type", "IMG", "link", base + "/BelraTo/promo/welcome.png")),
                    "minPkgAmt", Json.obj("play", 100, "fortumo", 50),
                    "Rateus", u.rated ? Json.obj("display", "", "bonus", 0)
                            : Json.obj("display", "Rate us +" + RATE_US_BONUS, "bonus", RATE_US_BONUS));
        }
        if ("true".equals(p.get("refCode"))) {
            r.put("refCode", u.refCode);
        }
        r.put("specialRoom", Json.obj("basepath", base + "/BelraTo/specialRoom",
                "buttons", Json.obj("normal", "leela_button.png"),
                "table", java.util.Arrays.asList("leela_mat_1.png", "leela_mat_2.png")));
        String[] vod = VARIATION_ROOMS[(int) ((System.currentTimeMillis() / 86400000L) % VARIATION_ROOMS.length)];
        r.put("variationOfTheDay", Json.obj("name", vod[1], "bottomText", "Today's variation", "zone", vod[0]));
        r.put("versionCode", latestVersionCode);
        r.put("versionName", latestVersionName);
        r.put("whatsnew", latestVersionCode > 1 ? "Version " + latestVersionName + ": new tables" : "");
        r.put("isForced", false);
        return r;
    }

    private static Map<String, Object> spins(User u, String game) {
        long[] s = u.miniGame(game);
        long now = System.currentTimeMillis() / 1000;
        return Json.obj("free", now >= s[0] ? 1 : 0, "invite", s[1]);
    }

    private static Map<String, Object> invite(long total) {
        return Json.obj("perInvite", INVITE_BONUS, "total", total);
    }

    private static Map<String, Object> help(String lang) {
        boolean hi = lang.equals("hi");
        Map<String, Object> help = new LinkedHashMap<String, Object>();
        help.put("main", Json.obj("title", hi ? "खेल के नियम" : "How to play",
                "text", hi ? "हर खिलाड़ी को तीन पत्ते। ब्लाइंड खेलें या पत्ते देखें, अपनी बारी पर दांव लगाएँ (चाल), "
                        + "छोड़ने के लिए पैक करें, पिछले खिलाड़ी से साइड शो माँगें, और दो बचें तो शो करें। "
                        + "सबसे अच्छा हाथ: ट्रेल, प्योर सीक्वेंस, सीक्वेंस, कलर, पेयर, हाई कार्ड।"
                        : "Three cards each. Play blind or see your cards, bet in turn (chaal), pack to fold, "
                        + "ask the player before you for a side show, and show when two are left. "
                        + "Best hand: trail, pure sequence, sequence, colour, pair, high card.", "image", ""));
        help.put("Flexi", Json.obj("title", hi ? "फ्लेक्सी" : "Flexi", "text", hi ? "पत्ते देखने के बाद आप शुल्क देकर उन्हें नए पत्तों से बदल सकते हैं।"
                : "After seeing your cards you may switch them for new ones, for a fee.", "image", ""));
        for (String[] room : VARIATION_ROOMS) {
            help.put(room[1], Json.obj("title", room[1], "text", room[1] + (hi ? ": सामान्य नियम, इस रूम के अपने मोड़ के साथ।"
                    : ": the usual rules, with the room's own twist."), "image", ""));
        }
        return help;
    }

    /* ---------------------------------- cash ---------------------------------- */

    private Object dailyBonus(Map<String, String> p) {
        User u = USERS.get(p.get("userId"));
        if (u == null) {
            return Json.obj("errorno", 1);
        }
        synchronized (u) {
            String today = today();
            if (today.equals(u.bonusDate)) {
                return Json.obj("errorno", 0, "bonus", false, "amount", "0");
            }
            u.bonusDate = today;
            u.cash += DAILY_BONUS;
            return Json.obj("errorno", 0, "bonus", true, "amount", String.valueOf(DAILY_BONUS));
        }
    }

    private Object promoCode(Map<String, String> p) {
        User u = USERS.get(p.get("uId"));
        String code = p.get("c") == null ? "" : p.get("c").trim().toUpperCase();
        Long amount = PROMO_CODES.get(code);
        if (u == null) {
            return Json.obj("errno", 3, "msg", "Unknown user");
        }
        if (amount == null) {
            return Json.obj("errno", 2, "msg", "This promo code is not valid");
        }
        synchronized (u) {
            if (!u.usedCodes.add(code)) {
                return Json.obj("errno", 1, "msg", "You have already used this promo code");
            }
            u.cash += amount;
        }
        return Json.obj("errno", 0, "amt", amount);
    }

    private Object guestSignup(Map<String, String> p) {
        String name = p.get("name") == null ? "" : p.get("name").trim();
        if (name.isEmpty() || p.get("dId") == null) {
            return Json.obj("errno", 1);
        }
        String id;
        synchronized (BackendServer.class) {
            id = "G" + (1000 + ++guestCount);
        }
        User u = user(id, "guest", name);
        u.image = base + "/BelraTo/android/assets/avatars/" + p.get("avatar") + ".png";
        return Json.obj("errno", 0, "GuestID", id);
    }

    private Object rateUs(Map<String, String> p) {
        User u = USERS.get(p.get("uId"));
        if (u == null) {
            return Json.obj("errno", 2, "msg", "Unknown user");
        }
        synchronized (u) {
            if (u.rated) {
                return Json.obj("errno", 1, "msg", "You already got your rate-us credit");
            }
            u.rated = true;
            u.cash += RATE_US_BONUS;
        }
        return Json.obj("errno", 0, "amt", RATE_US_BONUS);
    }

    private Object inviteBonus(Map<String, String> p) {
        User u = USERS.get(p.get("uId"));
        if (u == null) {
            return Json.obj("errno", 1);
        }
        int count = 0;
        synchronized (u) {
            for (String friend : split(p.get("fIds"))) {
                if (u.invited.add(p.get("type") + ":" + friend)) {
                    count++;
                }
            }
            u.cash += count * INVITE_BONUS;
        }
        return Json.obj("errno", 0, "amt", count * INVITE_BONUS, "count", count);
    }

    /* ---------------------------------- leaderboards ---------------------------------- */

    /** A Facebook or WeChat id, or a WeChat openid, to the user it names. */
    private static User find(String id) {
        User u = USERS.get(id);
        if (u == null) {
            for (User other : USERS.values()) {
                if (id.equals("o" + other.id)) {
                    return other;
                }
            }
        }
        return u;
    }

    private Object friendsLeaderboard(Map<String, String> p) {
        Map<String, Object> score = new LinkedHashMap<String, Object>();
        Map<String, Object> wins = new LinkedHashMap<String, Object>();
        List<String> ids = new ArrayList<String>(split(p.get("fIds")));
        ids.add(p.get("uId"));
        for (String id : ids) {
            User u = id == null ? null : find(id);
            if (u != null) {
                score.put(id, u.cash);
                wins.put(id, u.handsWon);
            }
        }
        return Json.obj("score", score, "wins", wins);
    }

    private Object globalLeaderboard(Map<String, String> p) {
        String type = p.get("type") == null ? "fb" : p.get("type");
        List<User> users = new ArrayList<User>();
        for (User u : USERS.values()) {
            if (u.type.equals(type)) {
                users.add(u);
            }
        }
        users.sort(Comparator.comparingLong((User u) -> u.handsWon).reversed().thenComparing(u -> u.id));
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < users.size() && i < 20; i++) {
            User u = users.get(i);
            rows.add(java.util.Arrays.asList(i + 1, u.id, u.handsWon, u.name, u.image));
        }
        return rows;
    }

    /* ---------------------------------- mini games ---------------------------------- */

    private Object miniGame(Map<String, String> p, boolean play) {
        User u = USERS.get(p.get("uId"));
        String game = "SM".equals(p.get("MG")) ? "SM" : "WOF";
        if (u == null) {
            return Json.obj("errno", 2);
        }
        String heading = game.equals("WOF") ? "Lucky Wheel" : "Slot Machine";
        String text = "One free play every " + (FREE_SPIN_SECONDS / 3600) + " hours; each friend you invite gives one more.";
        synchronized (u) {
            long[] s = u.miniGame(game);
            long now = System.currentTimeMillis() / 1000;
            if (!play) {
                return Json.obj("errno", 0, "SR", Math.max(0, s[0] - now) > 0 ? s[0] - now : -1, "Invites", s[1],
                        "key", "", "HEADING", heading, "TEXT", text);
            }
            if (now >= s[0]) {
                s[0] = now + FREE_SPIN_SECONDS;
            } else if (s[1] > 0) {
                s[1]--;
            } else {
                return Json.obj("errno", 1);
            }
            String key;
            long win;
            if (game.equals("WOF")) {
                int cell = 1 + random.nextInt(12);
                key = String.valueOf(cell);
                win = WHEEL[cell];
            } else {
                int a = random.nextInt(SLOT_SYMBOLS), b = random.nextInt(SLOT_SYMBOLS), c = random.nextInt(SLOT_SYMBOLS);
                key = a + "," + b + "," + c;
                if (a == b && b == c) {
                    win = 1000L * (a + 1);
                } else if (a == b || b == c || a == c) {
                    win = 100L * ((a == b || a == c ? a : b) + 1);
                } else {
                    win = 0;
                }
            }
            u.cash += win;
            return Json.obj("errno", 0, "SR", s[0] - now, "Invites", s[1], "key", key, "val", win,
                    "msg1", win > 0 ? "Congratulations!" : "Better luck next time", "msg2", "You won " + win + " TP-Cash",
                    "msg3", "Your cash: " + u.cash, "msg4", "", "HEADING", heading, "TEXT", text);
        }
    }

    private Object miniGameInvite(Map<String, String> p) {
        User u = USERS.get(p.get("userId"));
        String game = "SM".equals(p.get("type")) ? "SM" : "WOF";
        if (u == null) {
            return Json.obj("errno", 2);
        }
        int count = 0;
        synchronized (u) {
            for (String friend : split(p.get("data"))) {
                if (u.invited.add(game + ":" + friend)) {
                    count++;
                }
            }
            u.miniGame(game)[1] += count;
        }
        return Json.obj("errno", 0, "amt", count, "Users", count);
    }

    private Object zoneListing() {
        List<Object> vip = new ArrayList<Object>();
        for (String[] r : VIP_ROOMS) {
            vip.add(Json.obj("zone", r[0], "name", r[1]));
        }
        List<Object> variations = new ArrayList<Object>();
        for (String[] r : VARIATION_ROOMS) {
            variations.add(Json.obj("zone", r[0], "name", r[1]));
        }
        return Json.obj("vip", vip, "variations", variations);
    }

    /* ---------------------------------- WeChat web API ---------------------------------- */

    /**
     * An authorization code signs in the WeChat user "WeChat Player" (union id wx1, open id owx1);
     * a code that begins with "u-NAME-" signs in WeChat user NAME instead. Tokens are issued here
     * and checked on each call.
     */
    private Object weChatToken(String code, String refresh) {
        String unionId;
        if (code != null) {
            unionId = code.startsWith("u-") && code.indexOf('-', 2) > 2 ? "wx" + code.substring(2, code.indexOf('-', 2)) : "wx1";
        } else {
            String[] old = null;
            for (String[] t : weChatTokens.values()) {
                if (t[1].equals(refresh)) {
                    old = t;
                }
            }
            if (old == null) {
                return Json.obj("errcode", 40030, "errmsg", "invalid refresh_token");
            }
            unionId = old[0];
        }
        user(unionId, "wc", unionId.equals("wx1") ? "WeChat Player" : "WeChat " + unionId.substring(2)).image =
                base + "/wx/" + unionId + "/picture";
        // Tokens kept in weChatTokens never expire here, although the reply says expires_in 7200;
        // WeChat stops accepting an access token that many seconds after issuing it.
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        weChatTokens.put(token, new String[]{unionId, refreshToken});
        // The reply leaves out the scope and unionid fields that the public endpoint can also
        // return, and the openid is simply the union id with "o" in front, whereas WeChat gives a
        // user a different openid in each app.
        return Json.obj("access_token", token, "refresh_token", refreshToken, "openid", "o" + unionId, "expires_in", 7200);
    }

    private User weChatUser(Map<String, String> p) {
        // Only the access token is looked up; the openid parameter that the public userinfo
        // endpoint also takes is never read.
        String[] t = p.get("access_token") == null ? null : weChatTokens.get(p.get("access_token"));
        return t == null ? null : USERS.get(t[0]);
    }

    private Object weChatUserInfo(Map<String, String> p) {
        User u = weChatUser(p);
        if (u == null) {
            return Json.obj("errcode", 40001, "errmsg", "invalid access_token");
        }
        // Fewer fields than the public userinfo reply, which also carries sex, province, city,
        // country and privilege.
        return Json.obj("unionid", u.id, "nickname", u.name, "headimgurl", u.image, "openid", "o" + u.id);
    }

    /** Every other WeChat user this backend holds is a friend. */
    private Object weChatFriends(Map<String, String> p) {
        User me = weChatUser(p);
        if (me == null) {
            return Json.obj("errcode", 40001, "errmsg", "invalid access_token");
        }
        List<Object> friends = new ArrayList<Object>();
        for (User u : USERS.values()) {
            if (u.type.equals("wc") && u != me) {
                friends.add("o" + u.id);
            }
        }
        return Json.obj("friendlist", friends);
    }

    @SuppressWarnings("unchecked")
    private Object weChatProfiles(String body) {
        List<Object> profiles = new ArrayList<Object>();
        Object ids = ((Map<String, Object>) Json.parse(body)).get("openidlist");
        for (Object openId : ids instanceof List ? (List<Object>) ids : Collections.emptyList()) {
            User u = find(String.valueOf(openId));
            if (u != null) {
                profiles.add(Json.obj("openid", "o" + u.id, "nickname", u.name, "picture", u.image));
            }
        }
        return Json.obj("profilelist", profiles);
    }

    /* ---------------------------------- plumbing ---------------------------------- */

    /** A plain picture for any picture path: a disc in a colour of the path's own. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.fillOval(4, 4, 88, 88);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
