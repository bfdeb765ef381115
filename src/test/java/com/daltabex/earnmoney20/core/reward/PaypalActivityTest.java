/*
 * Runs PaypalActivity against TestHost.server. A signed-in user earns coins with CashHelper.earn,
 * then enters an id, chooses an amount and pays, and the tests check the cost shown, the reply
 * dialog and the balance saved in the accountInfo preferences. The checks also cover a reply that
 * arrives after the screen is destroyed and the order in which bad input is refused. The server is
 * stopped after each test.
 */
package com.daltabex.earnmoney20.core.reward;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaypalActivityTest {

    @After
    public void stopServer() {
        TestHost.server.stop();
    }

    @Test
    public void paymentSpendsAmountTimesCoinRate() throws Exception {
        TestHost.signIn("payer@example.com");
        CashHelper.earn("com.example.fitness", "com.example.weather");
        PaypalActivity activity = Robolectric.buildActivity(PaypalActivity.class).setup().get();
        activity.paypalIdInput.setText("payer@paypal.test");
        CashHelper.choose(activity.amountSpinner, 0);
        // The first amount, 5 USD, costs 500 coins, that is 100 coins per dollar.
        assertEquals("-500 Coins", activity.deductedCoinsText.getText().toString());

        activity.payButton.performClick();
        CashHelper.confirm();
        // Two offers, less the 500 spent, leave 200, so the two offers earned 700 between them.
        assertEquals(activity.getString(R.string.paypalAlertMsg, "payer@paypal.test", "5 USD", "-500 Coins", "200"), CashHelper.answer());
        assertEquals("200", CashHelper.prefs().getString("balance", null));
    }

    @Test
    public void paymentReplySkipsAClosedScreen() throws Exception {
        TestHost.signIn("leaver@example.com");
        CashHelper.earn("com.example.fitness");
        ActivityController<PaypalActivity> controller = Robolectric.buildActivity(PaypalActivity.class).setup();
        PaypalActivity activity = controller.get();
        activity.paypalIdInput.setText("leaver@paypal.test");
        CashHelper.choose(activity.amountSpinner, 0);
        // confirmThenClose holds the server's monitor while it clicks, confirms and destroys the
        // screen, so the reply can only come after the screen is gone.
        CashHelper.confirmThenClose(controller, activity.payButton);
        // Closing the screen dismisses the progress dialog it had shown.
        assertFalse(activity.progressDialog.isShowing());
        // The server still carries out the payment: one offer's coins less 500 leaves 0, and the
        // app saves that balance.
        assertTrue(TestHost.waitFor(() -> "0".equals(CashHelper.prefs().getString("balance", null))));
        TestHost.idle(300);
        // The latest dialog is still the progress dialog, so the destroyed screen showed no answer
        // dialog.
        assertSame(activity.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void checksIdThenAmountThenCoins() throws Exception {
        TestHost.signIn("nocoins@example.com");
        PaypalActivity activity = Robolectric.buildActivity(PaypalActivity.class).setup().get();
        // The id is checked first, then the amount, then the coins, and each step gives its own
        // toast.
        activity.payButton.performClick();
        assertEquals(activity.getString(R.string.wrongPaypalId), ShadowToast.getTextOfLatestToast());
        activity.paypalIdInput.setText("nocoins@paypal.test");
        activity.payButton.performClick();
        assertEquals("you not choose Amount!", ShadowToast.getTextOfLatestToast());
        CashHelper.choose(activity.amountSpinner, 0);
        activity.payButton.performClick();
        assertEquals("Coin is not enough!", ShadowToast.getTextOfLatestToast());
        // A user who has earned nothing keeps a balance of 0, and no payment is sent.
        assertEquals("0", CashHelper.prefs().getString("balance", null));
    }
}
