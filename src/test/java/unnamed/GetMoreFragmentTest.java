/*
 * Shows GetMoreFragment in a bare Robolectric AppCompatActivity after TestHost.signIn, taps list
 * entries by their tags and checks the effect of each. The checked effects are coins from rewarded
 * videos, the dialog text shown when an offer wall closes, and the activity or link each entry
 * starts. The ad and wall classes it reaches report back by posting to the main looper, so tests
 * poll with TestHost.waitFor or idle the looper before asserting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.TestHost;
import com.daltabex.earnmoney20.core.acts.CpaleadActivity;
import com.daltabex.earnmoney20.core.acts.DailyLoginActivity;
import com.daltabex.earnmoney20.core.acts.ListGameActivity;
import com.daltabex.earnmoney20.core.acts.ListMiniGameActivity;
import com.daltabex.earnmoney20.core.acts.OfferwallAnnecyActivity;
import com.daltabex.earnmoney20.core.acts.VisitWebsiteAcitivity;
import com.daltabex.earnmoney20.more.egg.ClickEggActivity;
import com.daltabex.earnmoney20.more.lucky.LuckWheelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The Get More tab: its entries, rewarded videos and offer walls through the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GetMoreFragmentTest {

    /**
     * Set by show(); tests read the activities it started from its shadow.
     */
    AppCompatActivity host;

    @After
    public void tearDown() {
        TestHost.server.stop();
    }

    GetMoreFragment show() {
        // The theme is set before setup() creates the activity, and commitNow attaches the
        // fragment synchronously so its list exists when show() returns.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
        host = controller.setup().get();
        GetMoreFragment fragment = new GetMoreFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Clicks through the ListView with a freshly built row, so the fragment's item click listener
     * runs as it would on a real tap; an unknown tag fails the test.
     */
    static void tap(GetMoreFragment fragment, String tag) {
        for (int i = 0; i < fragment.offers.size(); i++) {
            if (fragment.offers.get(i).getTag().equals(tag)) {
                fragment.listView.performItemClick(fragment.adapter.getView(i, null, fragment.listView), i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + tag);
    }

    static String balance() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", Context.MODE_PRIVATE).getString("balance", null);
    }

    static String latestMessage() {
        return Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void rewardedVideosCreditTheirCoinsAndCongratulate() throws Exception {
        TestHost.signIn("video@example.com");
        GetMoreFragment fragment = show();
        // rewardedAd may still be null when show() returns, so the test polls until it is set.
        assertTrue(TestHost.waitFor(() -> fragment.rewardedAd != null));

        tap(fragment, "adcolony");
        // adcolonyReward and vungleReward are both 20 in the server config, so the balance goes
        // from 0 to 20 and then to 40.
        assertTrue(TestHost.waitFor(() -> "20".equals(balance())));
        assertEquals("You got 20 coins!", latestMessage());
        // Daily counters are keyed with today's date in ddMMyyyy form, so each day starts with a
        // fresh key.
        String today = new SimpleDateFormat("ddMMyyyy").format(new Date());
        assertEquals(1, fragment.configPrefs.getInt("countAdcolony_" + today, 0));

        tap(fragment, "vungle");
        assertTrue(TestHost.waitFor(() -> "40".equals(balance())));
        assertEquals("You got 20 coins!", latestMessage());
        assertEquals(1, fragment.configPrefs.getInt("countVungle_" + today, 0));

        // at the daily limit no video plays
        fragment.configPrefs.edit().putInt("countVungle_" + today, 10).commit();
        tap(fragment, "vungle");
        // Idles 300 ms so that a reward, had one been granted, would have arrived before the
        // balance is read.
        TestHost.idle(300);
        assertEquals("40", balance());
    }

    @Test
    public void offerWallsShowTheirMessageWhenClosed() throws Exception {
        TestHost.signIn("walls@example.com");
        // Written before show() so the closing dialogs use these texts; the adxmi text comes from
        // AppConfig instead.
        new ConfigStore(RuntimeEnvironment.getApplication()).prefs.edit().putString("trialpayMessage", "trialpay closed")
                .putString("supersonicMessage", "supersonic closed").putString("nativeXMessage", "nativex closed").commit();
        GetMoreFragment fragment = show();
        String[][] walls = {{"trialpay", "trialpay closed"}, {"supersonic", "supersonic closed"},
                {"nativex", "nativex closed"}, {"adxmi", AppConfig.adxmiMessage}};
        for (String[] wall : walls) {
            tap(fragment, wall[0]);
            // Runs the posted close callback so the dialog exists before it is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(wall[1], latestMessage());
            ShadowAlertDialog.getLatestDialog().dismiss();
        }
        // sendReward only records its arguments, so the check is that the signed-in user id
        // reached it.
        tap(fragment, "superreward");
        assertEquals(fragment.accountPrefs.getString("userId", null), fragment.analytics.lastUserId);
    }

    @Test
    public void everyScreenEntryOpensItsScreen() throws Exception {
        TestHost.signIn("entries@example.com");
        GetMoreFragment fragment = show();
        Object[][] entries = {{"daily_login", DailyLoginActivity.class}, {"list_game", ListGameActivity.class},
                {"mini_game", ListMiniGameActivity.class}, {"luckywheel", LuckWheelActivity.class},
                {"clickegg", ClickEggActivity.class}, {"annecy", OfferwallAnnecyActivity.class},
                {"cpalead", CpaleadActivity.class}, {"website", VisitWebsiteAcitivity.class}};
        for (Object[] entry : entries) {
            tap(fragment, (String) entry[0]);
            // getNextStartedActivity consumes one intent per call, so an entry that starts nothing
            // gives null and fails the test.
            Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
        }
        // The fanpage entry starts an intent whose data is the Facebook URL built from the
        // configured fanpageId.
        tap(fragment, "fanpageFacebook");
        assertEquals("https://www.facebook.com/YOUR_FANPAGE_ID", Shadows.shadowOf(host).getNextStartedActivity().getDataString());
    }
}
