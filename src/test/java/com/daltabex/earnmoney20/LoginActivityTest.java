/*
 * Tests LoginActivity's sign-in form against the local server from TestHost. A first sign-in
 * stores the account and the server config and goes to the guide, while a later one after the
 * session was dropped goes to MainActivity. A stored active session skips the form, and blank or
 * rejected emails keep the user on it. signInThroughForm fills in the email field, clicks the
 * button and returns the activity started once the form finishes.
 */
package com.daltabex.earnmoney20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.daltabex.earnmoney20.core.acts.GuideAppActivity;
import com.daltabex.earnmoney20.core.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    SharedPreferences account = RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", Context.MODE_PRIVATE);

    static Intent signInThroughForm(String email) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.emailEdit)).setText(email);
        activity.findViewById(R.id.loginButton).performClick();
        TestHost.waitFor(() -> activity.isFinishing());
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signInStoresAccountAndConfigThenGuideFirstAndMainAfter() throws Exception {
        TestHost.device();
        TestHost.startServer();
        TestHost.server.config.put("referralCodeBonus", 250);
        Intent next = signInThroughForm("Ann@Example.com");
        assertEquals(GuideAppActivity.class.getName(), next.getComponent().getClassName());
        // The email is stored lower-cased, and the user name is the part before the at sign.
        assertEquals("ann@example.com", account.getString("email", ""));
        assertEquals("ann", account.getString("userName", ""));
        assertEquals("0", account.getString("balance", ""));
        // Session id and referral code come from the server, so only their presence is checked.
        assertFalse(account.getString("sessionId", "").isEmpty());
        assertFalse(account.getString("referralCode", "").isEmpty());
        // The referralCodeBonus of 250 set in the server config is now readable through
        // ConfigStore.
        assertEquals(250, new ConfigStore(RuntimeEnvironment.getApplication()).getReferralCodeBonus());

        // the server rejected the session (MainActivity's SESSION_INVALID path): the form again, then Main
        AppConfig.sessionActive = false;
        // With sessionActive false, the second sign-in goes to MainActivity rather than the guide
        // and sets sessionActive back to true.
        next = signInThroughForm("ann@example.com");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppConfig.sessionActive);
    }

    @Test
    public void storedActiveSessionGoesStraightOn() throws Exception {
        TestHost.signIn("bob@example.com");
        // guideShown marks the guide as seen, so the stored session forwards straight to
        // MainActivity and the form finishes at once.
        account.edit().putBoolean("guideShown", true).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyEmailIsRefusedAndServerErrorsAreShown() throws Exception {
        TestHost.device();
        TestHost.startServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEdit)).setText("  ");
        activity.findViewById(R.id.loginButton).performClick();
        // A blank email is refused locally with a toast, before any dialog or request.
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) activity.findViewById(R.id.emailEdit)).setText("not-an-email");
        activity.findViewById(R.id.loginButton).performClick();
        // A malformed email does reach the server; once the progress dialog closes, its error
        // shows in a dialog and no session id is stored.
        assertTrue(TestHost.waitFor(() -> !activity.progressDialog.isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid email", Shadows.shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertTrue(account.getString("sessionId", "").isEmpty());
    }
}
