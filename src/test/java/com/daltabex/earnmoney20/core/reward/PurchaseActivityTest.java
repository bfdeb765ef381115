/*
 * Covers the top-up flow. PurchaseActivity picks a country from a searchable dialog, then looks up
 * a number and starts ChoosePackageActivity with the result as JSON under "lookNumber". That
 * screen shows the operator and plans and pays for a plan in coins. Robolectric only records
 * started activities, so lookUp takes the recorded intent and builds the next screen from it. The
 * tests check the validation toasts, the saved balance, and that a failed operator change leaves
 * the plan and operator as they were.
 */
package com.daltabex.earnmoney20.core.reward;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.TestHost;
import com.daltabex.earnmoney20.core.reward.model.LookNumber;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @After
    public void stopServer() {
        TestHost.server.stop();
    }

    /** Looks the number up and opens the plans of the operator found. */
    static ChoosePackageActivity lookUp(PurchaseActivity activity, String number) throws Exception {
        activity.phoneInput.setText(number);
        activity.submitButton.performClick();
        // The lookup reply arrives asynchronously, so the test polls until an activity start is
        // recorded. getNextStartedActivity then takes that intent off the record.
        assertTrue(TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ChoosePackageActivity choose = Robolectric.buildActivity(ChoosePackageActivity.class, intent).setup().get();
        TestHost.idle(100);
        return choose;
    }

    static void pickPlan(ChoosePackageActivity choose, int position) {
        // This relies on the list having been laid out by the idle in lookUp, so the holder for
        // the position exists.
        choose.packageList.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void lookupFindsOperatorAndPlanIsPaidInCoins() throws Exception {
        TestHost.signIn("topup@example.com");
        CashHelper.earn("com.example.notes");
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        activity.countryPickerButton.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.searchInput)).setText("indi");
        TestHost.idle(100);
        RecyclerView list = picker.findViewById(R.id.listView);
        // Typing "indi" narrows the picker to a single country.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // A full touch, down and then up, at the centre of the row in the list's coordinates
        // selects that country, and its dial code lands in dialCode.
        CashHelper.touch(list, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f, true);
        assertEquals("+91", activity.dialCode);

        ChoosePackageActivity choose = lookUp(activity, "9812345678");
        LookNumber found = new Gson().fromJson(choose.getIntent().getStringExtra("lookNumber"), LookNumber.class);
        assertEquals("airtel", found.getOperator().getSlug());
        assertEquals("Airtel", choose.operatorName.getText().toString());
        // The number kept is the dial code followed by the number typed: "+91" plus "9812345678".
        assertEquals("+919812345678", choose.phoneNumber);

        pickPlan(choose, 0);
        choose.termsCheckBox.setChecked(true);
        choose.confirmButton.performClick();
        // 30000 satoshi at 40000 coins per coin of Bitcoin: 12 coins
        assertEquals("Top-up of 10 INR to +919812345678 is on its way", CashHelper.answer());
        // One offer earned 150 coins, and the plan cost 12, so 150 - 12 leaves 138.
        assertEquals("138", CashHelper.prefs().getString("balance", null));
    }

    @Test
    public void refusesShortNumberMissingPlanOrTermsAndTooFewCoins() throws Exception {
        TestHost.signIn("nocoins@example.com");
        // Setting the country in the preferences lets the lookup run without the picker.
        CashHelper.prefs().edit().putString("country", "IN").commit();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        activity.phoneInput.setText("9812");
        // A four-digit number is refused with a toast before any activity starts.
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ChoosePackageActivity choose = lookUp(activity, "9812345678");
        // The plan is checked first, then the terms box, and only then does the server check the
        // coins.
        choose.confirmButton.performClick();
        assertEquals(choose.getString(R.string.select_one_plan), ShadowToast.getTextOfLatestToast());
        pickPlan(choose, 0);
        choose.confirmButton.performClick();
        assertEquals(choose.getString(R.string.term_of_service_condition), ShadowToast.getTextOfLatestToast());
        choose.termsCheckBox.setChecked(true);
        choose.confirmButton.performClick();
        assertEquals("Not enough coins", CashHelper.answer());
        // The server's refusal leaves the balance at 0.
        assertEquals("0", CashHelper.prefs().getString("balance", null));
    }

    @Test
    public void failedOperatorLookupKeepsThePlansAndOperatorShown() throws Exception {
        TestHost.signIn("switch@example.com");
        CashHelper.earn("com.example.notes");
        CashHelper.prefs().edit().putString("country", "IN").commit();
        ChoosePackageActivity choose = lookUp(Robolectric.buildActivity(PurchaseActivity.class).setup().get(), "9812345678");
        String server = ApiClient.url;
        // The server address is saved, then pointed at a local port with no listener so the
        // operator requests fail. It is restored before the payment.
        ApiClient.url = "http://localhost:9/api";
        choose.addOperatorText.performClick();
        TestHost.idle(300);
        // Toasts are counted before the selection changes, so the wait ends only on a toast caused
        // by the failed request.
        int toasts = ShadowToast.shownToastCount();
        choose.operatorSpinner.setSelection(1);
        assertTrue(TestHost.waitFor(() -> ShadowToast.shownToastCount() > toasts));
        TestHost.idle(300);
        assertEquals(choose.getString(R.string.error_connect_server), ShadowToast.getTextOfLatestToast());
        ApiClient.url = server;

        pickPlan(choose, 0);
        choose.termsCheckBox.setChecked(true);
        choose.confirmButton.performClick();
        assertEquals("Top-up of 10 INR to +919812345678 is on its way", CashHelper.answer());
        String notes = ApiClient.send(new JSONObject().put("request", "api").put("function", "User.getMessageNotification")
                .put("session_id", CashHelper.prefs().getString("sessionId", null)).toString());
        // The notification the server made for the payment names the operator found by the lookup,
        // which shows the failed switch left the operator unchanged.
        assertTrue(notes, notes.contains("(Airtel)"));
    }
}
