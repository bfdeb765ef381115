/*
 * Checks that InviteFriendsActivity shows the signed-in user's referral code and sends it through
 * each share button. whatsappButton only shows a toast when that app is missing. smsButton opens a
 * chooser around an SMS intent. facebookButton starts the Facebook SDK's FacebookActivity for a
 * feed share whose quote carries the code. The server that signIn starts is stopped after the
 * test.
 */
package com.daltabex.earnmoney20.core.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.daltabex.earnmoney20.TestHost;
import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

    @After
    public void stopServer() {
        TestHost.server.stop();
    }

    @Test
    public void sharesReferralCode() throws Exception {
        TestHost.signIn("inviter@example.com");
        InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The code is read from the preferences that signIn wrote.
        String code = activity.getSharedPreferences("accountInfo", Context.MODE_PRIVATE).getString("referralCode", null);
        assertTrue(activity.referralText.getText().toString().endsWith("Your referral code: " + code));

        activity.whatsappButton.performClick();
        assertEquals("App Whatsapp not install on your device.", ShadowToast.getTextOfLatestToast());
        // A null result shows that no activity was started for the missing app.
        assertNull(shadow.getNextStartedActivity());

        activity.smsButton.performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").contains("referral code " + code + " for bonus coins."));

        activity.facebookButton.performClick();
        // The share is read from the shadow only after the main looper has been idled.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult feed = shadow.getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), feed.intent.getComponent().getClassName());
        // The protocol action and its parameters are read through the SDK's raw extra keys.
        assertEquals("feed", feed.intent.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
        String quote = feed.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("quote");
        assertTrue(quote, quote.contains("referral code " + code + " for bonus coins."));
        // the platform starts FacebookActivity, which shows the feed dialog
        Robolectric.buildActivity(FacebookActivity.class, feed.intent).setup();
        ShadowLooper.idleMainLooper();
        // The dialog FacebookActivity shows must be a WebDialog and must be showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
