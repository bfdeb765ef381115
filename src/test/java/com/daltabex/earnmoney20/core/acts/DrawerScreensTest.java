/*
 * Tests the screens opened from the drawer: settings, feedback, share link, the coin ranking and
 * about us. Each screen is built with Robolectric, usually after TestHost.signIn has started a
 * local EarnMoneyServer and written the account into the "accountInfo" preferences. The ranking
 * test also seeds other users by passing requests straight to the server's handle method through
 * call, so the screen shows data no activity produced. The feedback tests check both the normal
 * reply and what happens when the screen rotates or closes while a request is still running.
 */
package com.daltabex.earnmoney20.core.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.ListView;
import android.widget.TextView;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.TestHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @After
    public void stopServer() {
        // The null check covers tests that never sign in, such as the settings and about-us tests.
        if (TestHost.server != null) TestHost.server.stop();
    }

    static SharedPreferences account() {
        // This is the same preferences file that TestHost.login writes, so it holds the signed-in
        // user's id and referral code.
        return RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
    }

    /** Calls the server as another device would; returns data.user of a sign-in, else the reply. */
    static JsonObject call(String function, String session, String inputJson) {
        // The server's request envelope is built with "api", an empty userExecute and inputJson
        // spliced in verbatim, so inputJson must itself be valid JSON. The function name and the
        // optional session are added at the top level.
        JsonObject request = JsonParser.parseString("{\"request\":\"api\",\"parameters\":{\"userExecute\":{},\"inputData\":" + inputJson + "}}").getAsJsonObject();
        request.addProperty("function", function);
        if (session != null) request.addProperty("session_id", session);
        JsonObject reply = TestHost.server.handle(request);
        // For User.login only, the reply is unwrapped to data.user so callers can read session_id
        // and referral_code directly; every other function returns the whole reply.
        return function.equals("User.login") ? reply.getAsJsonObject("data").getAsJsonObject("user") : reply;
    }

    @Test
    public void settingsOpensFeedback() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.tv_send_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackGoesToServerAndEmptyFeedbackToasts() throws Exception {
        TestHost.signIn("writer@example.com");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Content that is only whitespace counts as empty: a toast appears and the server stores
        // nothing.
        activity.contentInput.setText("   ");
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_menu_feedback);
        assertEquals("Content Feedback is empty!", ShadowToast.getTextOfLatestToast());
        assertTrue(TestHost.server.feedback.isEmpty());

        activity.contentInput.setText("Great app");
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_menu_feedback);
        // The reply arrives asynchronously. The wait checks the latest dialog's message rather
        // than just its presence, because the progress dialog shown on send is the latest one at
        // first.
        assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Thank you for your feedback!".equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertEquals(1, TestHost.server.feedback.size());
        // Each stored entry ends with "<userId>: <text>", where userId comes from the preferences
        // that signIn wrote.
        assertTrue(TestHost.server.feedback.get(0).endsWith(account().getString("userId", null) + ": Great app"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the confirm button's handling runs before isFinishing is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackReplyReachesARotatedScreenAndSkipsAClosedOne() throws Exception {
        TestHost.signIn("mover@example.com");
        // The controller is kept so the test can change the configuration and later destroy the
        // screen.
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity activity = controller.get();
        activity.contentInput.setText("Turned");
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_menu_feedback);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // assertSame shows the controller kept the same instance, so the pending reply still
        // reaches the screen that sent it.
        assertSame(activity, controller.get());
        assertTrue(TestHost.waitFor(() -> "Thank you for your feedback!".equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));

        activity.contentInput.setText("Gone");
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_menu_feedback);
        // Right after the click, the latest dialog is the progress dialog for the second send.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // Destroying the screen while the request is running must also dismiss its progress
        // dialog.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // The server still receives the second entry, so closing the screen does not cancel the
        // request.
        assertTrue(TestHost.waitFor(() -> TestHost.server.feedback.size() == 2));
        TestHost.idle(300);
        // After 300 ms more of idling, the latest dialog is still the progress one, so no
        // thank-you dialog was opened for the destroyed screen.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareLinkSendsReferralCodeThroughChooser() throws Exception {
        TestHost.signIn("sharer@example.com");
        ShareLinkActivity activity = Robolectric.buildActivity(ShareLinkActivity.class).setup().get();
        // ShareLinkActivity starts the chooser as soon as it is created, with no click, and wraps
        // an ACTION_SEND that carries the text.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message so a failure shows what was actually sent.
        assertTrue(text, text.contains("referral code " + account().getString("referralCode", null) + " for bonus coins."));
        assertTrue(text, text.endsWith("\nhttps://play.google.com/store/apps/details?id=com.daltabex.earnmoney20"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void topCoinListsUsersOfTheCountryHighestFirst() throws Exception {
        JSONObject me = TestHost.signIn("ann@example.com").getJSONObject("user");
        JsonObject bob = call("User.login", null, "{\"email\":\"bob@example.com\",\"country\":\"US\"}");
        // Each seeded user checks in once, and the second US user also enters the signed-in user's
        // referral code. The expected totals of 150, 100 and 50 follow from the server's rules for
        // these calls.
        call("User.daily_check_in", bob.get("session_id").getAsString(), "{}");
        JsonObject cid = call("User.login", null, "{\"email\":\"cid@example.com\",\"country\":\"US\"}");
        call("User.daily_check_in", cid.get("session_id").getAsString(), "{}");
        call("Account.InputReferralCode", cid.get("session_id").getAsString(), "{\"referral_code\":\"" + me.getString("referral_code") + "\"}");
        JsonObject vera = call("User.login", null, "{\"email\":\"vera@example.com\",\"country\":\"VN\"}");
        call("User.daily_check_in", vera.get("session_id").getAsString(), "{}");

        TopCoinActivity activity = Robolectric.buildActivity(TopCoinActivity.class).setup().get();
        ListView list = activity.listView;
        // The ranking rows load asynchronously from the server.
        assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() > 0));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tv_user_name)).getText()).append(" ")
                    .append(((TextView) row.findViewById(R.id.tv_balance)).getText()).append(";");
        }
        // Rows are listed highest first with a 1-based rank and a " Coin" suffix. The VN user is
        // left out while both US users and the signed-in user appear.
        assertEquals("1. cid 150 Coin;2. ann 100 Coin;3. bob 50 Coin;", rows.toString());
    }

    @Test
    public void aboutUsShowsConfigTextsAndOpensPrivacyLink() throws Exception {
        // The config texts are saved before the screen is built, because it reads them as it is
        // created.
        new ConfigStore(RuntimeEnvironment.getApplication()).save(new JSONObject().put("text091", "Made by")
                .put("text092", "Team Coin").put("text093", "Read our privacy policy").put("text094", "coin@example.com")
                .put("text095", "https://example.com/privacy"));
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // text091 fills the username title, text094 the username, text092 the studio title and
        // text093 the privacy label.
        assertEquals("Made by", ((TextView) activity.findViewById(R.id.tv_admob_username_title)).getText().toString());
        assertEquals("coin@example.com", ((TextView) activity.findViewById(R.id.tv_admob_username)).getText().toString());
        assertEquals("Team Coin", ((TextView) activity.findViewById(R.id.tv_studioname_title)).getText().toString());
        TextView privacy = activity.findViewById(R.id.tv_privacy_policy);
        assertEquals("Read our privacy policy", privacy.getText().toString());
        privacy.performClick();
        // Tapping the privacy label starts ACTION_VIEW with text095 as its data.
        Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/privacy", view.getDataString());
    }
}
