/*
 * Runs the in-memory EarnMoneyServer on a free port, points ApiClient.url at it and checks its API
 * replies through ApiClient.send. The call helper wraps a function name, a signed-in user from
 * login and some input fields into the request envelope the server reads, so user calls need login
 * first. The server is shared by all tests, so each test signs in with its own email to keep
 * balances and referral state apart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.EarnMoneyServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Talks to the stand-in backend through ApiClient.send.
 */
public class ApiClientServerTest {
    static EarnMoneyServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system choose a port; port() reads back the one actually bound.
        server = EarnMoneyServer.start(0);
        ApiClient.url = "http://localhost:" + server.port() + "/api";
    }

    @AfterClass
    public static void stopServer() {
        ApiClient.url = null;
        server.stop();
    }

    /**
     * With a null user no user_id or session_id is sent, which only User.login accepts; other
     * known functions then get a SESSION_INVALID reply.
     */
    static JsonObject call(String function, JsonObject user, JsonObject input) throws Exception {
        JsonObject userExecute = new JsonObject();
        if (user != null) userExecute.addProperty("user_id", user.get("user_id").getAsString());
        JsonObject parameters = new JsonObject();
        parameters.add("userExecute", userExecute);
        parameters.add("inputData", input);
        JsonObject request = new JsonObject();
        request.addProperty("request", "api");
        request.addProperty("function", function);
        if (user != null) request.addProperty("session_id", user.get("session_id").getAsString());
        request.add("parameters", parameters);
        return JsonParser.parseString(ApiClient.send(request.toString())).getAsJsonObject();
    }

    static JsonObject input(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    /** Signs in and returns data.user. */
    static JsonObject login(String email) throws Exception {
        // The server trims and lower-cases the email. The first sign-in creates the account, and
        // later ones keep the same user_id but issue a new session_id.
        JsonObject reply = call("User.login", null, input("email", email, "device_id", "dev-1", "package_name", "com.daltabex.earnmoney20"));
        assertEquals("0", reply.get("status").getAsString());
        return reply.getAsJsonObject("data").getAsJsonObject("user");
    }

    /**
     * Only replies tied to a user carry account, so replies without one make this throw.
     */
    static long balance(JsonObject reply) {
        return Long.parseLong(reply.getAsJsonObject("account").get("balance").getAsString());
    }

    /**
     * Reads the live server config, for example int067, which is 50 coins per check-in.
     */
    static int config(String key) {
        return ((Number) server.config.get(key)).intValue();
    }

    @Test
    public void signInAndDailyCheckIn() throws Exception {
        assertEquals("Email is required", call("User.login", null, input("email", "")).get("message").getAsString());
        JsonObject user = login("alice@example.com");
        assertEquals("alice", user.get("user_name").getAsString());
        assertEquals("0", user.get("balance").getAsString());
        // lastCheckIn starts at Long.MIN_VALUE / 2, so the first check-in passes and the balance
        // goes from 0 to 50.
        JsonObject first = call("User.daily_check_in", user, new JsonObject());
        assertEquals("0", first.get("status").getAsString());
        assertEquals(config("int067"), balance(first));
        // Within 24 hours the check-in is refused, yet the reply still shows the balance of 50.
        JsonObject second = call("User.daily_check_in", user, new JsonObject());
        assertEquals("1", second.get("status").getAsString());
        assertEquals(config("int067"), balance(second));
        // Function names are checked before the session, so a valid session doesn't help here.
        assertEquals("Unknown function", call("User.nothing", user, new JsonObject()).get("message").getAsString());
    }

    @Test
    public void referralCodeRules() throws Exception {
        JsonObject bob = login("bob@example.com"), carol = login("carol@example.com");
        String bobCode = bob.get("referral_code").getAsString();
        // Codes are six characters long, so a seven-character code never matches.
        assertEquals("Referral code not found", call("Account.InputReferralCode", carol, input("referral_code", "zzzzzzz")).get("message").getAsString());
        assertEquals("You can not enter your own referral code",
                call("Account.InputReferralCode", bob, input("referral_code", bobCode)).get("message").getAsString());
        // Both sides get referralCodeBonus: carol goes from 0 to 100 here, and bob from 0 to 100,
        // as read below.
        JsonObject accepted = call("Account.InputReferralCode", carol, input("referral_code", bobCode));
        assertEquals("0", accepted.get("status").getAsString());
        assertEquals(config("referralCodeBonus"), balance(accepted));
        JsonObject again = call("Account.InputReferralCode", carol, input("referral_code", bobCode));
        assertEquals("1", again.get("status").getAsString());
        assertEquals("Error, you have already entered referral_code", again.get("message").getAsString());
        assertEquals(config("referralCodeBonus"), balance(call("User.getMessageNotification", bob, new JsonObject())));
    }

    @Test
    public void paypalPayoutNeedsEnoughCoins() throws Exception {
        JsonObject dave = login("dave@example.com"), erin = login("erin@example.com");
        // A $1 payout costs 1 × coinRate = 100 coins, and dave has 0.
        JsonObject refused = call("Account.PaypalPayment", dave, input("paypal_id", "dave@example.com", "amount", "1"));
        assertEquals("Not enough coins", refused.get("message").getAsString());
        // The referral adds 100 and the check-in adds 50, giving 150, so the payout leaves 50.
        call("Account.InputReferralCode", dave, input("referral_code", erin.get("referral_code").getAsString()));
        long before = balance(call("User.daily_check_in", dave, new JsonObject()));
        assertTrue(before >= config("coinRate"));
        JsonObject paid = call("Account.PaypalPayment", dave, input("paypal_id", "dave@example.com", "amount", "1"));
        assertEquals("0", paid.get("status").getAsString());
        assertEquals(before - config("coinRate"), balance(paid));
        JsonObject notes = call("User.getMessageNotification", dave, new JsonObject());
        // The notes come from signup, referral, check-in and payout; the refused payout adds none.
        assertTrue(notes.getAsJsonObject("data").getAsJsonArray("notifications").size() >= 4);
    }

    @Test
    public void secondSignInMakesOldSessionStale() throws Exception {
        // The old session token stays mapped to frank but no longer equals his current one, which
        // gives the "signed in again elsewhere" SESSION_INVALID reply.
        JsonObject first = login("frank@example.com"), second = login("frank@example.com");
        assertEquals(first.get("user_id"), second.get("user_id"));
        JsonObject stale = call("User.daily_check_in", first, new JsonObject());
        assertEquals("1", stale.get("status").getAsString());
        assertTrue(stale.get("message").getAsString().startsWith("SESSION_INVALID:"));
        assertEquals("0", call("User.daily_check_in", second, new JsonObject()).get("status").getAsString());
    }
}
