// Stand-in for the app's own backend, which can't be had: a small in-memory server speaking the app's API.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;

public class EarnMoneyServer {
    /** IPs the VPN check scores as "1" (documentation ranges, never contacted). */
    public static final Set<String> FLAGGED_IPS = ConcurrentHashMap.newKeySet();
    static { FLAGGED_IPS.addAll(Arrays.asList("203.0.113.7", "198.51.100.23")); }
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    static final List<String> FUNCTIONS = Arrays.asList("User.login", "User.daily_check_in", "App.getListOffers",
            "App.InstallFinished", "Account.InputReferralCode", "User.getMessageNotification", "User.sendFeedback",
            "App.getListGamesToPlay", "User.getTopCoin", "User.getCoinsByClickedEgg", "User.getCoinsByLuckyWheel",
            "User.addMoreCoin", "Account.PaypalPayment", "Account.Recharge", "Purchase.LookNumber", "Purchase.Payment");

    /** The config sent at sign-in (keys and types of unnamed.ConfigStore); the server's rules read it too. */
    public final Map<String, Object> config = Collections.synchronizedMap(pairs(
            "text077", "Earn Money", "text078", "Join me and earn coins with Earn Money! Enter my referral code #referal_code# for bonus coins.",
            "text079", "https://play.google.com/store/apps/details?id=com.daltabex.earnmoney20",
            "text080", "https://play.google.com/store/apps/details?id=com.daltabex.earnmoney20",
            "text081", "https://play.google.com/store/apps/details?id=com.daltabex.earnmoney20",
            "text082", "<b>Invite your friends and earn coins together.</b><br/>", "text091", "Developer",
            "text092", "Earn Money Team", "text093", "Privacy Policy", "text094", "support@localhost",
            "text101", "100,10", "text102", "10,20,50,5,100,15,30,25",
            "int003", 4, "int067", 50, "bool104", true, "bool107", true, "bool108", true, "coinRate", 100, "coins", 100,
            "btcRate", 40000.0, "paypalAmounts", "5,10,20", "rechargeAmounts", "10,20,50", "firstRechargeAmounts", "10",
            "referralCodeBonus", 100, "inviteFriendsBonus", 100, "vpnCheckEnabled", true, "webViewEnabled", false,
            "webViewUrls", "", "webViewLoadParam", "", "shareFacebookEnabled", true, "updateRequired", false,
            "updatePackageName", "com.daltabex.earnmoney20", "updateVersionCode", 1, "updateTitle", "Update available",
            "updateMessage", "A new version of the app is available.", "updatePositiveText", "Update",
            "updateNegativeText", "Later", "forceUpdate", false, "nativeXAppId", "YOUR_NATIVEX_APP_ID",
            "nativeXPlacement", "YOUR_NATIVEX_PLACEMENT", "nativeXEnabled", true, "nativeXChance", 100,
            "nativeXMessage", "Coins from completed offers are added to your balance within 24 hours.",
            "adcolonyEnabled", true, "adcolonyZoneId", "YOUR_ADCOLONY_ZONE_ID", "adcolonyReward", 20,
            "adcolonyDailyLimit", 10, "vungleEnabled", true, "vungleReward", 20, "vungleDailyLimit", 10,
            "trialpayEnabled", true, "trialpayChance", 100, "trialpayAppKey", "YOUR_TRIALPAY_APP_KEY",
            "trialpayMessage", "Coins from completed offers are added to your balance within 24 hours.",
            "supersonicEnabled", true, "supersonicChance", 100, "supersonicAppKey", "YOUR_SUPERSONIC_APP_KEY",
            "supersonicMessage", "Coins from completed offers are added to your balance within 24 hours.",
            "superRewardEnabled", true, "superRewardChance", 100, "superRewardAppKey", "YOUR_SUPERREWARD_APP_KEY",
            "fanpageEnabled", true, "fanpageId", "YOUR_FANPAGE_ID", "dailyLoginEnabled", true, "annecyEnabled", true,
            "luckyWheelEnabled", true, "clickEggEnabled", true,
            "websiteEnabled", true,
            "websiteDescription", "Visit our website and earn coins", "openInWebView", true, "waitingGuideEnabled", true,
            "waitingGuideHtml", "<p><strong>Install the app, open it and keep it open for #timewaiting# seconds to get coins.</strong></p>",
            "waitingMinutes", 2.0, "partnerGuideHtml", "<p><strong>Install the app and open it to get coins.</strong></p>",
            "campaignGuideHtml", "<p><strong>Install App to get Coins.</strong></p><p>1. Tap Install</p><p>2. Open the app after install</p><p>3. Come back and tap Check</p>",
            "blockRooted", false));
    /** Offers of the offers tab: app_code, app_name, coin, from_ads_network, campaign_id, store_search. */
    static final Object[][] OFFERS = {
            {"com.example.notes", "Quick Notes", 150, "system", "", true},
            {"com.example.weather", "Sunny Weather", 200, "system", "", true},
            {"com.example.puzzle", "Block Puzzle", 300, "system", "", false},
            {"com.example.recipes", "Easy Recipes", 250, "system", "cmp-2001", false},
            {"com.example.fitness", "Daily Fitness", 500, "partner", "cmp-1001", false}};
    static final List<Country> COUNTRIES = Arrays.asList(
            new Country("VN", "Vietnam", "84",
                    new Operator("viettel", "Viettel", "VND", "96,97,98,86,32,33,34,35,36,37,38,39", "10000:100000,20000:200000,50000:500000"),
                    new Operator("vinaphone", "Vinaphone", "VND", "91,94,88,81,82,83,84,85", "10000:100000,20000:200000,50000:500000"),
                    new Operator("mobifone", "Mobifone", "VND", "90,93,89,70,76,77,78,79", "10000:100000,50000:500000")),
            new Country("IN", "India", "91",
                    new Operator("airtel", "Airtel", "INR", "98,99,97", "10:30000,50:150000,100:300000"),
                    new Operator("jio", "Jio", "INR", "70,89,63,62", "10:30000,50:150000,149:447000")));

    public final List<String> feedback = new ArrayList<>();
    /** Time source, replaceable for tests. */
    public volatile LongSupplier clock = System::currentTimeMillis;
    private final Map<String, User> users = new LinkedHashMap<>(), byEmail = new HashMap<>(), byCode = new HashMap<>(),
            bySession = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService pool;
    private int nextUser = 1001, nextNote = 1;

    static class User {
        String id, email, name, code, country, city = "", avatar = "", ip = "127.0.0.1", session, referredBy;
        boolean premium, blocked;
        long balance, lastCheckIn = Long.MIN_VALUE / 2, lastSpin = Long.MIN_VALUE / 2;
        final Set<String> installed = new HashSet<>();
        final Map<String, Integer> videos = new HashMap<>();
        final List<Entry> history = new ArrayList<>();
        final List<JsonObject> notes = new ArrayList<>();
    }

    static class Entry {
        final String type; final long amount, time;
        Entry(String type, long amount, long time) { this.type = type; this.amount = amount; this.time = time; }
    }

    static class Operator {
        final String slug, name, currency; final List<String> prefixes; final Map<String, Long> packages = new LinkedHashMap<>();
        Operator(String slug, String name, String currency, String prefixes, String packages) {
            this.slug = slug; this.name = name; this.currency = currency; this.prefixes = Arrays.asList(prefixes.split(","));
            for (String p : packages.split(",")) this.packages.put(p.split(":")[0], Long.parseLong(p.split(":")[1]));
        }
        String logo() { return "https://example.com/operators/" + slug + ".png"; }
    }

    static class Country {
        final String alpha2, name, dial; final List<Operator> ops;
        Country(String alpha2, String name, String dial, Operator... ops) {
            this.alpha2 = alpha2; this.name = name; this.dial = dial; this.ops = Arrays.asList(ops);
        }
        Operator op(String slug) { for (Operator o : ops) if (o.slug.equals(slug)) return o; return null; }
        Operator byPrefix(String local) {
            Operator best = null; int len = 0;
            for (Operator o : ops) for (String p : o.prefixes) if (local.startsWith(p) && p.length() > len) { best = o; len = p.length(); }
            return best;
        }
    }

    public static EarnMoneyServer start(int port) {
        EarnMoneyServer s = new EarnMoneyServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on port " + port, e);
        }
        s.pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "earnmoney-http"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", ex -> { try { s.route(ex); } finally { ex.close(); } });
        s.http.start();
        String base = "http://localhost:" + s.port();
        s.config.put("text095", base + "/privacy"); s.config.put("annecyUrl", base + "/offerwall"); s.config.put("websiteUrl", base + "/website");
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws InterruptedException {
        EarnMoneyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("EarnMoneyServer listening on http://localhost:" + s.port() + "/api");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/api")) {
            if (!ex.getRequestMethod().equals("POST")) { send(ex, 405, "text/plain", "POST only"); return; }
            JsonObject reply;
            try {
                reply = handle(JsonParser.parseString(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (RuntimeException e) {
                reply = reply(null, "1", "Bad request: " + e.getMessage(), null);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply));
        } else if (path.equals("/check.php")) {
            send(ex, 200, "text/plain", FLAGGED_IPS.contains(q.getOrDefault("ip", "").trim()) ? "1" : "0");
        } else if (path.equals("/privacy")) {
            send(ex, 200, "text/html; charset=utf-8", page("Privacy Policy", "<p>Accounts, balances and history are kept in memory "
                    + "only and are lost when the server stops. Nothing is shared with anyone.</p>"));
        } else if (path.equals("/website")) {
            String game = q.getOrDefault("game", "");
            send(ex, 200, "text/html; charset=utf-8", page("Earn Money", game.isEmpty()
                    ? "<p>Earn coins with offers, daily check-ins and mini games.</p>" : "<p>Playing: " + esc(game) + "</p>"));
        } else if (path.equals("/offerwall")) {
            StringBuilder sb = new StringBuilder("<p>Offers for user " + esc(q.getOrDefault("user_id", "")) + "</p><ul>");
            for (Object[] o : OFFERS) sb.append("<li>").append(esc((String) o[1])).append(": ").append(o[2]).append(" coins</li>");
            send(ex, 200, "text/html; charset=utf-8", page("Offerwall", sb + "</ul>"));
        } else {
            send(ex, 404, "text/plain", "Not found");
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    // ---- API ----

    /** Answers one API request; public so it can also be called without HTTP. */
    public synchronized JsonObject handle(JsonObject req) {
        String fn = str(req, "function"), sid = str(req, "session_id");
        JsonObject params = obj(req, "parameters"), ue = obj(params, "userExecute"), in = obj(params, "inputData");
        if (!FUNCTIONS.contains(fn)) return reply(null, "1", "Unknown function", null);
        if (fn.equals("User.login")) return login(in);
        User u = bySession.get(sid);
        if (u == null) return reply(null, "1", "SESSION_INVALID: unknown session, please sign in again", null);
        if (!u.session.equals(sid)) return reply(null, "1", "SESSION_INVALID: you signed in again elsewhere, please sign in again", null);
        String uid = str(ue, "user_id");
        if (!uid.isEmpty() && !uid.equals(u.id)) return reply(null, "1", "SESSION_INVALID: session does not belong to this user", null);
        if (u.blocked) return err(u, "Your account is blocked");
        long now = clock.getAsLong();
        switch (fn) {
            case "User.daily_check_in": return checkIn(u, now);
            case "App.getListOffers": return ok(u, "OK", offers(u));
            case "App.InstallFinished": return installFinished(u, in);
            case "Account.InputReferralCode": return referral(u, in);
            case "User.getMessageNotification": {
                JsonArray list = new JsonArray();
                for (int i = u.notes.size() - 1; i >= 0; i--) list.add(u.notes.get(i));
                JsonObject data = new JsonObject();
                data.add("notifications", list);
                return ok(u, "OK", data);
            }
            case "User.sendFeedback": {
                String msg = str(in, "message").trim();
                if (msg.isEmpty()) return err(u, "Please write a message");
                feedback.add(date(now) + " " + u.id + ": " + msg);
                return ok(u, "Thank you for your feedback!", null);
            }
            case "App.getListGamesToPlay": return ok(u, "OK", games());
            case "User.getTopCoin": return topCoin(u, in);
            case "User.getCoinsByClickedEgg": {
                if (!bool("clickEggEnabled")) return err(u, "Click the egg is disabled");
                long coins = Long.parseLong(text("text101").split(",")[1].trim());
                if (!Objects.equals(num(in, "add_coin"), coins)) return err(u, "Invalid amount");
                credit(u, "click_egg", coins, "clicking the egg");
                return ok(u, "You received " + coins + " coins", null);
            }
            case "User.getCoinsByLuckyWheel": return luckyWheel(u, in, now);
            case "User.addMoreCoin": return addMoreCoin(u, in, now);
            case "Account.PaypalPayment": return paypal(u, in);
            case "Account.Recharge": return recharge(u, in);
            case "Purchase.LookNumber": return lookNumber(u, in);
            default: return purchase(u, in);
        }
    }

    private JsonObject login(JsonObject in) {
        String email = str(in, "email").trim().toLowerCase(Locale.ROOT), country = str(in, "country").trim().toUpperCase(Locale.ROOT);
        if (email.isEmpty()) return err(null, "Email is required");
        int at = email.indexOf('@');
        if (at <= 0 || at == email.length() - 1) return err(null, "Invalid email");
        User u = byEmail.get(email);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextUser++); u.email = email; u.name = email.substring(0, at);
            u.country = country.isEmpty() ? "US" : country;
            do u.code = token(6); while (byCode.containsKey(u.code));
            users.put(u.id, u); byEmail.put(email, u); byCode.put(u.code, u);
            record(u, "signup", 0, "Welcome to Earn Money!", "Welcome, " + u.name + "! Your referral code is " + u.code
                    + ". Share it with friends: you both get " + integer("referralCodeBonus") + " coins.", 2);
        } else if (!country.isEmpty()) {
            u.country = country;
        }
        if (u.blocked) return err(null, "Your account is blocked");
        do u.session = token(32); while (bySession.containsKey(u.session));
        bySession.put(u.session, u);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", u.id); user.addProperty("session_id", u.session); user.addProperty("user_name", u.name);
        user.addProperty("email", u.email); user.addProperty("referral_code", u.code); user.addProperty("balance", String.valueOf(u.balance));
        user.addProperty("country", u.country); user.addProperty("city", u.city); user.addProperty("url_avatar", u.avatar);
        user.addProperty("ip_user", u.ip); user.addProperty("premium", u.premium); user.addProperty("blocked", u.blocked);
        JsonObject data = new JsonObject();
        data.add("user", user);
        synchronized (config) { data.add("config", gson.toJsonTree(config)); }
        return ok(u, "Signed in", data);
    }

    private JsonObject checkIn(User u, long now) {
        if (!bool("dailyLoginEnabled")) return err(u, "Daily check-in is disabled");
        long next = u.lastCheckIn + DAY;
        if (now < next) return err(u, "You have already checked in. Next check-in possible at " + date(next) + " (in " + dur(next - now) + ")");
        u.lastCheckIn = now;
        long coins = integer("int067");
        credit(u, "daily_check_in", coins, "your daily check-in");
        return ok(u, "You received " + coins + " coins", null);
    }

    private JsonArray offers(User u) {
        JsonArray list = new JsonArray();
        for (Object[] o : OFFERS) {
            if (u.installed.contains((String) o[0])) continue;
            JsonObject j = new JsonObject();
            j.addProperty("app_code", (String) o[0]); j.addProperty("app_name", (String) o[1]);
            j.addProperty("icon_url", "https://example.com/icons/" + o[0] + ".png"); j.addProperty("coin", (Integer) o[2]);
            j.addProperty("from_ads_network", (String) o[3]); j.addProperty("url", "https://play.google.com/store/apps/details?id=" + o[0]);
            j.addProperty("campaign_id", (String) o[4]); j.addProperty("store_search", (Boolean) o[5]);
            j.addProperty("guide_html", (Boolean) o[5] ? "<p><strong>Install App to get Coins.</strong></p><p>1. Tap Copy, then Install, and search "
                    + esc((String) o[1]) + " in the store</p><p>2. Install and open the app</p><p>3. Come back and tap Check</p>"
                    : text("partner".equals(o[3]) ? "partnerGuideHtml" : "waitingGuideHtml"));
            list.add(j);
        }
        return list;
    }

    private JsonObject installFinished(User u, JsonObject in) {
        String code = str(in, "app_code");
        for (Object[] o : OFFERS) {
            if (!o[0].equals(code)) continue;
            if (!u.installed.add(code)) return err(u, "You already received coins for this app");
            credit(u, "install", (Integer) o[2], "installing " + o[1]);
            return ok(u, "You received " + o[2] + " coins for " + o[1], null);
        }
        return err(u, "Offer not found");
    }

    private JsonObject referral(User u, JsonObject in) {
        if (u.referredBy != null) return err(u, "Error, you have already entered referral_code");
        User r = byCode.get(str(in, "referral_code").trim().toLowerCase(Locale.ROOT));
        if (r == null) return err(u, "Referral code not found");
        if (r == u) return err(u, "You can not enter your own referral code");
        if (u.id.equals(r.referredBy)) return err(u, "You can not enter the code of a friend who entered yours");
        u.referredBy = r.id;
        long bonus = integer("referralCodeBonus");
        credit(u, "referral", bonus, "entering " + r.name + "'s referral code");
        credit(r, "referral", bonus, u.name + " entering your referral code");
        return ok(u, "You and " + r.name + " received " + bonus + " coins", null);
    }

    private JsonArray games() {
        String base = "http://localhost:" + port() + "/website?game=";
        String[][] g = {{"2048", "2048", "Join the tiles to reach 2048."}, {"snake", "Snake", "Eat the apples, avoid the walls."},
                {"memory", "Memory", "Find all the pairs."}};
        JsonArray list = new JsonArray();
        for (String[] x : g) {
            JsonObject j = new JsonObject();
            j.addProperty("game_code", x[0]); j.addProperty("game_icon_url", "https://example.com/games/" + x[0] + ".png");
            j.addProperty("game_text_guide", x[2]); j.addProperty("game_title", x[1]); j.addProperty("game_url", base + x[0]);
            list.add(j);
        }
        return list;
    }

    private JsonObject topCoin(User u, JsonObject in) {
        String country = str(in, "country").trim();
        String c = country.isEmpty() ? u.country : country;
        List<User> list = new ArrayList<>();
        for (User x : users.values()) if (x.country.equalsIgnoreCase(c) && !x.blocked) list.add(x);
        list.sort((a, b) -> Long.compare(b.balance, a.balance));
        JsonArray top = new JsonArray();
        for (User x : list.subList(0, Math.min(20, list.size()))) {
            JsonObject j = new JsonObject();
            j.addProperty("user_name", x.name); j.addProperty("balance", String.valueOf(x.balance));
            j.addProperty("country", x.country); j.addProperty("url_avatar", x.avatar);
            top.add(j);
        }
        return ok(u, "OK", top);
    }

    private JsonObject luckyWheel(User u, JsonObject in, long now) {
        if (!bool("luckyWheelEnabled")) return err(u, "The lucky wheel is disabled");
        Long add = num(in, "add_coin");
        boolean prize = false;
        for (String p : text("text102").split(",")) prize |= add != null && p.trim().equals(String.valueOf(add));
        if (!prize) return err(u, "Invalid amount");
        long next = u.lastSpin + integer("int003") * HOUR;
        if (now < next) return err(u, "You can spin the wheel again at " + date(next) + " (in " + dur(next - now) + ")");
        u.lastSpin = now;
        credit(u, "lucky_wheel", add, "the lucky wheel");
        return ok(u, "You received " + add + " coins", null);
    }

    private JsonObject addMoreCoin(User u, JsonObject in, long now) {
        String type = str(in, "work_type");
        String key = type.equals("AdColony_video_reward") ? "adcolony" : type.equals("Vungle_video_reward") ? "vungle" : null;
        if (key == null) return err(u, "Unknown work type");
        if (!bool(key + "Enabled")) return err(u, "This reward is disabled");
        long reward = integer(key + "Reward");
        if (!Objects.equals(num(in, "add_coin"), reward)) return err(u, "Invalid amount");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)) + "|";
        u.videos.keySet().removeIf(k -> !k.startsWith(today));
        int done = u.videos.getOrDefault(today + key, 0);
        if (done >= integer(key + "DailyLimit")) return err(u, "You reached today's limit for this video reward, come back tomorrow");
        u.videos.put(today + key, done + 1);
        credit(u, "video_reward", reward, "watching a video");
        return ok(u, "You received " + reward + " coins", null);
    }

    private JsonObject paypal(User u, JsonObject in) {
        String pid = str(in, "paypal_id").trim();
        Long amount = num(in, "amount");
        if (pid.isEmpty()) return err(u, "PayPal id is required");
        if (amount == null || amount <= 0 || amount > Integer.MAX_VALUE) return err(u, "Invalid amount");
        return debit(u, "paypal", amount * integer("coinRate"), "PayPal payment of $" + amount + " to " + pid,
                "Your PayPal payment of $" + amount + " to " + pid + " is being processed", null);
    }

    private JsonObject recharge(User u, JsonObject in) {
        String type = str(in, "recharge_type").trim(), op = str(in, "operator").trim(), number = str(in, "subscriber_number").replaceAll("[\\s-]", "");
        Long amount = num(in, "amount");
        if (type.isEmpty() || op.isEmpty()) return err(u, "Recharge type and operator are required");
        if (!number.matches("\\+?\\d{5,15}")) return err(u, "Invalid subscriber number");
        if (amount == null || amount <= 0 || amount > Integer.MAX_VALUE) return err(u, "Invalid amount");
        return debit(u, "recharge", amount * integer("coinRate"), "Recharge of Rs " + amount + " (" + type + ", " + op + ") to " + number,
                "Your recharge of Rs " + amount + " to " + number + " is being processed", null);
    }

    private JsonObject lookNumber(User u, JsonObject in) {
        String number = str(in, "number").replaceAll("[\\s-]", "");
        if (!number.matches("\\+\\d{6,16}")) return err(u, "Invalid number");
        Country c = countryOf(number);
        if (c == null) return err(u, "Number not supported");
        String slug = str(in, "operatorSlug").trim();
        Operator op = slug.isEmpty() ? c.byPrefix(number.substring(1 + c.dial.length()).replaceFirst("^0", "")) : c.op(slug);
        if (op == null && !slug.isEmpty()) return err(u, "Operator not found for this number");
        JsonObject data = new JsonObject(), country = new JsonObject();
        if (op == null) data.add("operator", JsonNull.INSTANCE);
        else {
            JsonObject o = new JsonObject();
            o.addProperty("slug", op.slug); o.addProperty("name", op.name); o.addProperty("number", number.substring(1));
            o.addProperty("logoImage", op.logo()); o.addProperty("currency", op.currency);
            JsonArray packages = new JsonArray();
            for (Map.Entry<String, Long> p : op.packages.entrySet()) {
                JsonObject j = new JsonObject();
                j.addProperty("value", p.getKey()); j.addProperty("satoshiPrice", p.getValue());
                packages.add(j);
            }
            o.add("packages", packages);
            data.add("operator", o);
        }
        JsonArray alt = new JsonArray();
        for (Operator o : c.ops) {
            JsonObject j = new JsonObject();
            j.addProperty("slug", o.slug); j.addProperty("name", o.name); j.addProperty("logoImage", o.logo());
            alt.add(j);
        }
        data.add("altOperator", alt);
        country.addProperty("alpha2", c.alpha2); country.addProperty("name", c.name);
        data.add("country", country);
        return ok(u, "OK", data);
    }

    private JsonObject purchase(User u, JsonObject in) {
        String number = str(in, "number").replaceAll("[\\s-]", ""), alpha2 = str(in, "country").trim();
        Country c = number.matches("\\+\\d{6,16}") ? countryOf(number) : null;
        if (c == null || !(alpha2.isEmpty() || alpha2.equalsIgnoreCase(c.alpha2))) return err(u, "Number not supported");
        String slug = str(in, "operatorSlug").trim();
        Operator op = slug.isEmpty() ? c.byPrefix(number.substring(1 + c.dial.length()).replaceFirst("^0", "")) : c.op(slug);
        if (op == null) return err(u, "Operator not found for this number");
        String value = str(in, "valuePackage");
        Long satoshi = op.packages.get(value);
        if (satoshi == null) return err(u, "Package not found");
        long cost = (long) (satoshi * (double) (float) dbl("btcRate") / 100000000);
        if (cost <= 0 || !Objects.equals(num(in, "amount"), cost)) return err(u, "Invalid amount");
        JsonObject data = new JsonObject();
        JsonObject r = debit(u, "topup", cost, "Top-up of " + value + " " + op.currency + " to " + number + " (" + op.name + ")",
                "Top-up of " + value + " " + op.currency + " to " + number + " is on its way", data);
        if (r.get("status").getAsString().equals("0")) data.add("account", account(u));
        return r;
    }

    // ---- state helpers ----

    private Country countryOf(String number) {
        Country best = null;
        for (Country c : COUNTRIES) if (number.startsWith("+" + c.dial) && (best == null || c.dial.length() > best.dial.length())) best = c;
        return best != null && number.length() > best.dial.length() + 1 ? best : null;
    }

    private void credit(User u, String type, long coins, String why) {
        u.balance += coins;
        record(u, type, coins, "+" + coins + " coins", "You received " + coins + " coins for " + why
                + ". Your balance is now " + u.balance + " coins.", 1);
    }

    private JsonObject debit(User u, String type, long cost, String what, String message, JsonElement data) {
        if (u.balance < cost) return err(u, "Not enough coins");
        u.balance -= cost;
        record(u, type, -cost, "Payout requested", what + " for " + cost + " coins. Your balance is now " + u.balance + " coins.", 2);
        return ok(u, message, data);
    }

    /** Adds a history entry and the notification describing it. */
    private void record(User u, String type, long amount, String title, String text, int level) {
        Entry e = new Entry(type, amount, clock.getAsLong());
        u.history.add(e);
        JsonObject n = new JsonObject();
        n.addProperty("message_id", String.valueOf(nextNote++)); n.addProperty("title", title);
        n.addProperty("content_html", "<p>" + esc(text) + "</p>"); n.addProperty("date", date(e.time));
        n.addProperty("message_importance_level", level);
        u.notes.add(n);
    }

    private JsonObject account(User u) {
        JsonObject a = new JsonObject();
        a.addProperty("balance", String.valueOf(u.balance));
        return a;
    }

    private JsonObject ok(User u, String message, JsonElement data) { return reply(u, "0", message, data); }

    private JsonObject err(User u, String message) { return reply(u, "1", message, null); }

    private JsonObject reply(User u, String status, String message, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status); r.addProperty("message", message);
        if (u != null) r.add("account", account(u));
        if (data != null) r.add("data", data);
        return r;
    }

    private String token(int len) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private int integer(String key) { return ((Number) config.get(key)).intValue(); }

    private double dbl(String key) { return ((Number) config.get(key)).doubleValue(); }

    private boolean bool(String key) { return Boolean.TRUE.equals(config.get(key)); }

    private String text(String key) { return String.valueOf(config.get(key)); }

    // ---- JSON and text helpers ----

    private static LinkedHashMap<String, Object> pairs(Object... kv) {
        LinkedHashMap<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Long num(JsonObject o, String key) {
        try { return Long.parseLong(str(o, key).trim()); } catch (NumberFormatException e) { return null; }
    }

    private static String date(long time) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)); }

    private static String dur(long ms) {
        long minutes = (ms + 59_999) / 60_000;
        return minutes / 60 + "h " + minutes % 60 + "m";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
