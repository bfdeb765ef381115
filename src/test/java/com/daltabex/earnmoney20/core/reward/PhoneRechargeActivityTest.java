/*
 * Runs PhoneRechargeActivity against TestHost.server. The filledIn helpers choose the recharge
 * type, the operator and the amount through their spinners and type a number. The tests then
 * confirm a recharge and check the cost shown, the reply, the saved balance and the first-recharge
 * flag. They also check a reply that arrives after the screen is destroyed, a reply that arrives
 * after a configuration change, and the local refusal when coins are short.
 */
package com.daltabex.earnmoney20.core.reward;

import android.content.res.Configuration;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneRechargeActivityTest {

    @After
    public void stopServer() {
        TestHost.server.stop();
    }

    /** Prepaid, the first operator, the first amount and the number. */
    static PhoneRechargeActivity filledIn() throws Exception {
        return filledIn(Robolectric.buildActivity(PhoneRechargeActivity.class).setup());
    }

    /**
     * Each choose touches its spinner so the spinner loads its entries before the index is
     * selected.
     */
    static PhoneRechargeActivity filledIn(ActivityController<PhoneRechargeActivity> controller) throws Exception {
        PhoneRechargeActivity activity = controller.get();
        CashHelper.choose(activity.rechargeTypeSpinner, 1);
        CashHelper.choose(activity.operatorSpinner, 0);
        CashHelper.choose(activity.amountSpinner, 0);
        activity.phoneNumberInput.setText("9812345678");
        return activity;
    }

    @Test
    public void firstRechargeSpendsCoinsAndUnlocksTheOtherAmounts() throws Exception {
        TestHost.signIn("recharger@example.com");
        CashHelper.earn("com.example.fitness", "com.example.weather", "com.example.puzzle");
        PhoneRechargeActivity activity = filledIn();
        // The first amount costs 1,000 coins, shown with a grouping comma. Three offers earn
        // exactly that, so the balance after the recharge is 0.
        assertEquals("-1,000 Coins", activity.costText.getText().toString());

        activity.rechargeButton.performClick();
        CashHelper.confirm();
        assertEquals(activity.getString(R.string.message_recharge, "9812345678", "10 Rs", "0"), CashHelper.answer());
        assertEquals("0", CashHelper.prefs().getString("balance", null));
        // The first successful recharge sets the isRechargeFist preference.
        assertTrue(CashHelper.prefs().getBoolean("isRechargeFist", false));
        // A new screen built after that flag is set offers three amounts instead of one.
        assertArrayEquals(new String[]{"10 Rs", "20 Rs", "50 Rs"},
                Robolectric.buildActivity(PhoneRechargeActivity.class).setup().get().rechargeAmounts);
    }

    @Test
    public void rechargeReplySkipsAClosedScreenAndReachesARotatedOne() throws Exception {
        TestHost.signIn("turner@example.com");
        CashHelper.earn("com.example.fitness", "com.example.weather", "com.example.puzzle");
        ActivityController<PhoneRechargeActivity> controller = Robolectric.buildActivity(PhoneRechargeActivity.class).setup();
        PhoneRechargeActivity activity = filledIn(controller);
        CashHelper.confirmThenClose(controller, activity.rechargeButton);
        assertFalse(activity.progressDialog.isShowing());
        assertTrue(TestHost.waitFor(() -> "0".equals(CashHelper.prefs().getString("balance", null))));
        TestHost.idle(300);
        assertSame(activity.progressDialog, ShadowAlertDialog.getLatestAlertDialog());

        // The server already holds 0 coins for this user, so the balance saved locally is raised
        // to 1000 only to pass the screen's own check. The server then refuses the recharge with
        // its Not enough coins reply.
        CashHelper.prefs().edit().putString("balance", "1000").commit();
        ActivityController<PhoneRechargeActivity> turned = Robolectric.buildActivity(PhoneRechargeActivity.class).setup();
        PhoneRechargeActivity shown = filledIn(turned);
        shown.rechargeButton.performClick();
        CashHelper.confirm();
        Configuration landscape = new Configuration(shown.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change keeps the same activity instance, as the next assertion shows, so
        // the pending reply still reaches the screen that was rotated.
        turned.configurationChange(landscape);
        assertSame(shown, turned.get());
        assertEquals("Error Recharge: Not enough coins", CashHelper.answer());
    }

    @Test
    public void refusedWithTooFewCoins() throws Exception {
        TestHost.signIn("short@example.com");
        PhoneRechargeActivity activity = filledIn();
        activity.rechargeButton.performClick();
        // With no coins earned, the screen refuses on its own with a toast and sends nothing.
        assertEquals("coin not enough!", ShadowToast.getTextOfLatestToast());
    }
}
