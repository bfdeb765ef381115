/*
 * Runs the timed and tapped earning screens of Get More against TestHost.server: the daily bonus,
 * the luck wheel and the egg-tap meter. Each test signs in a fresh user, starts the screen's
 * action, and polls with TestHost.waitFor for the asynchronous reply. It then reads the balance
 * saved in the accountInfo preferences and the latest dialog or toast. Timers are advanced by
 * idling the main looper for set durations, which also shows that countdowns and sounds stop once
 * a screen is destroyed.
 */
package com.daltabex.earnmoney20.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.TestHost;
import com.daltabex.earnmoney20.core.acts.DailyLoginActivity;
import com.daltabex.earnmoney20.more.egg.ClickEggActivity;
import com.daltabex.earnmoney20.more.lucky.LuckWheelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.ConfigStore;

/** The timed and tapped earning screens of Get More, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EarningScreensTest {

    @After
    public void tearDown() {
        TestHost.server.stop();
    }

    static String balance() {
        // This returns null while no balance has been saved yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", Context.MODE_PRIVATE).getString("balance", null);
    }

    static AlertDialog latestAlert() {
        // Only the platform AlertDialog is read this way. The wheel's not-ready dialog is an
        // androidx one, so it is found through ShadowDialog instead.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void dailyClaimCreditsOncePerDay() throws Exception {
        TestHost.signIn("daily@example.com");
        ActivityController<DailyLoginActivity> controller = Robolectric.buildActivity(DailyLoginActivity.class).setup();
        DailyLoginActivity activity = controller.get();
        assertEquals("Daily bonus: 50 coins", activity.bonusText.getText().toString());

        activity.claimButton.performClick();
        // The claim is answered asynchronously, so the balance is polled until it reads 50.
        assertTrue(TestHost.waitFor(() -> "50".equals(balance())));
        AlertDialog dialog = latestAlert();
        assertEquals("You got 50 coins!", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the work the OK button posted, which starts the countdown.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Clearing lastRequest lets the test show that the second claim sent no request at all.
        AppConfig.lastRequest = "";
        activity.claimButton.performClick();
        TestHost.idle(300);
        assertEquals(activity.getString(R.string.daily_claimed), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppConfig.lastRequest);
        assertEquals("50", balance());

        // the countdown started by OK stops with the screen
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String shown = activity.claimText.getText().toString();
        controller.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, activity.claimText.getText().toString());
    }

    @Test
    public void wheelSpinCreditsThePrizeThenWaits() throws Exception {
        TestHost.signIn("wheel@example.com");
        LuckWheelActivity activity = Robolectric.buildActivity(LuckWheelActivity.class).setup().get();
        TextView timer = activity.findViewById(R.id.textTimer);
        assertEquals(activity.getString(R.string.wheel_ready), timer.getText().toString());

        activity.findViewById(R.id.wheel).performClick();
        // Five seconds of looper time let the spin run to its end before the prize is credited.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(TestHost.waitFor(() -> balance() != null && !"0".equals(balance())));
        int prize = Integer.parseInt(balance());
        // The prize credited must be one of the comma-separated values from getWheelPrizes.
        assertTrue(Arrays.asList(new ConfigStore(activity).getWheelPrizes().split(",")).contains(String.valueOf(prize)));
        assertEquals("You got " + prize + " coins!", Shadows.shadowOf(latestAlert()).getMessage().toString());
        // The wait for the next spin has already begun and shows just under four hours.
        assertTrue(timer.getText().toString().startsWith("Next spin in 03:59:"));

        // A second spin during the wait shows the not-ready dialog and leaves the balance
        // unchanged.
        activity.findViewById(R.id.wheel).performClick();
        Dialog notReady = ShadowDialog.getLatestDialog();
        assertTrue(notReady instanceof androidx.appcompat.app.AlertDialog && notReady.isShowing());
        assertEquals(activity.getString(R.string.wheel_not_ready_message),
                ((TextView) notReady.findViewById(android.R.id.message)).getText().toString());
        assertEquals(String.valueOf(prize), balance());
    }

    @Test
    public void everyNthEggTapCreditsAndTheMeterCountsDown() throws Exception {
        TestHost.signIn("egg@example.com");
        // "3,10" is set both on the server and in the local ConfigStore so the two agree. As the
        // checks below show, the third tap credits 10 coins.
        TestHost.server.config.put("text101", "3,10");
        new ConfigStore(RuntimeEnvironment.getApplication()).prefs.edit().putString("text101", "3,10").commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the sound loads, as on a device
        ActivityController<ClickEggActivity> controller = Robolectric.buildActivity(ClickEggActivity.class).setup();
        ClickEggActivity activity = controller.get();
        // The seven-digit meter starts at 1000000.
        assertEquals("1000000", digits(activity));

        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            activity.imgEgg.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // The first two taps, 600 ms apart, credit nothing.
            if (i < 2) assertEquals("0", balance());
        }
        assertTrue(TestHost.waitFor(() -> "10".equals(balance())));
        assertEquals("You got 10 coins!", Shadows.shadowOf(latestAlert()).getMessage().toString());
        // Each tap lowers the meter by one: 1000000 - 3 = 999997, shown padded to seven digits.
        assertEquals("0999997", digits(activity));
        // The meter value is also saved in the click_egg preferences.
        assertEquals(999997, activity.getSharedPreferences("click_egg", Context.MODE_PRIVATE).getInt("valueClick", 0));

        MediaPlayer sound = activity.clickSound;
        controller.pause().stop().destroy();
        // Destroying the screen releases its click sound, which leaves the player in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(sound).getState());
    }

    @Test
    public void eggAndWheelTellOfAnUnreachableServer() throws Exception {
        TestHost.signIn("offline@example.com");
        // With "1,10" the first tap already asks the server for a credit.
        new ConfigStore(RuntimeEnvironment.getApplication()).prefs.edit().putString("text101", "1,10").commit();
        // A local port with no listener makes both screens' requests fail.
        ApiClient.url = "http://localhost:9/api";
        ClickEggActivity egg = Robolectric.buildActivity(ClickEggActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        egg.imgEgg.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(TestHost.waitFor(() -> egg.getString(R.string.error_connect_server).equals(ShadowToast.getTextOfLatestToast())));

        // Resetting the toasts makes sure the next check sees the wheel's toast and not the egg's.
        ShadowToast.reset();
        LuckWheelActivity wheel = Robolectric.buildActivity(LuckWheelActivity.class).setup().get();
        wheel.findViewById(R.id.wheel).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(TestHost.waitFor(() -> wheel.getString(R.string.error_connect_server).equals(ShadowToast.getTextOfLatestToast())));
        // Neither failed request credits anything.
        assertEquals("0", balance());
    }

    /** The meter's digits as shown, left to right. */
    static String digits(ClickEggActivity activity) {
        StringBuilder sb = new StringBuilder();
        // The flip digits are read from millions down to units, so the string reads as the number
        // shown.
        for (int id : new int[]{R.id.million_spinner, R.id.hundred_thousand_spinner, R.id.ten_thousands_spinner,
                R.id.thousands_spinner, R.id.hundreds_spinner, R.id.tens_spinner, R.id.unit_spinner}) {
            sb.append(((TextView) activity.flipmeter.findViewById(id).findViewById(R.id.flip_digit)).getText());
        }
        return sb.toString();
    }
}
