/*
 * Drives DetailAppActivity through its offer flows under Robolectric: an app check before and
 * after install, a campaign offer that needs the install button first, and a partner offer opened
 * outside the WebView. The open helpers wrap an offer JSON in an AppCoin and start the activity
 * with it. install registers a package with the shadow package manager. Credits are read back from
 * the "accountInfo" preferences once TestHost.waitFor sees loading end.
 */
package com.daltabex.earnmoney20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.daltabex.earnmoney20.core.acts.DetailAppActivity;
import com.daltabex.earnmoney20.entity.AppCoin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class DetailAppActivityTest {
    /**
     * Read after each check to see whether the offer's coins were added to the stored balance.
     */
    SharedPreferences account = RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", Context.MODE_PRIVATE);

    static DetailAppActivity open(String code, String name, int coin, String campaignId) throws Exception {
        // Builds a system-network offer with store search off; the tests pass an empty campaign id
        // for a plain offer and a non-empty one for a campaign.
        return open(new JSONObject().put("app_code", code).put("app_name", name)
                .put("coin", coin).put("from_ads_network", "system").put("campaign_id", campaignId).put("store_search", false));
    }

    static DetailAppActivity open(JSONObject offer) {
        AppCoin appCoin = new AppCoin(offer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailAppActivity.class).putExtra("appCoin", appCoin);
        return Robolectric.buildActivity(DetailAppActivity.class, intent).setup().get();
    }

    static void install(String code) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = code;
        // After this, the package manager reports the code as installed and the check button no
        // longer answers App not found.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
    }

    @Test
    public void checkOnAnInstalledAppCreditsOnce() throws Exception {
        TestHost.signIn("hal@example.com");
        DetailAppActivity activity = open("com.example.puzzle", "Block Puzzle", 300, "");

        activity.findViewById(R.id.check_button).performClick();
        // Before the install, the check shows App not found at once, with no wait needed.
        assertEquals("App not found", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        install("com.example.puzzle");
        activity.findViewById(R.id.check_button).performClick();
        assertTrue(TestHost.waitFor(() -> !activity.loading));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Success", Shadows.shadowOf(success).getTitle().toString());
        // The first successful check stores 300, the offer's coin value, as the balance.
        assertEquals("300", account.getString("balance", ""));

        activity.findViewById(R.id.check_button).performClick();
        assertTrue(TestHost.waitFor(() -> !activity.loading));
        assertEquals("300", account.getString("balance", ""));
        // A second check leaves the balance at 300, so the offer is credited once, and the latest
        // dialog is a progress dialog rather than another Success.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void campaignCheckNeedsTheInstallClickThenCreditsOnce() throws Exception {
        TestHost.signIn("cam@example.com");
        install("com.example.recipes");
        DetailAppActivity activity = open("com.example.recipes", "Easy Recipes", 250, "cmp-2001");
        // Campaign offers hide the copy button.
        assertEquals(android.view.View.GONE, activity.copyButton.getVisibility());

        activity.findViewById(R.id.check_button).performClick();
        // Although it is installed, a campaign app reports App not found until the install button
        // has been clicked.
        assertEquals("App not found", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        activity.findViewById(R.id.install_button).performClick();
        activity.findViewById(R.id.check_button).performClick();
        assertTrue(TestHost.waitFor(() -> !activity.loading));
        assertEquals("Success", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("250", account.getString("balance", ""));

        activity.findViewById(R.id.check_button).performClick();
        assertTrue(TestHost.waitFor(() -> !activity.loading));
        assertEquals("250", account.getString("balance", ""));
    }

    @Test
    public void partnerOfferOutsideTheWebViewOpensItsUrl() throws Exception {
        TestHost.signIn("pat@example.com");
        // Turns the openInWebView setting off, so the install button starts an activity with the
        // offer's url as its data.
        new ConfigStore(RuntimeEnvironment.getApplication()).prefs.edit().putBoolean("openInWebView", false).commit();
        DetailAppActivity activity = open(new JSONObject().put("app_code", "com.example.fitness").put("app_name", "Daily Fitness")
                .put("coin", 500).put("from_ads_network", "partner").put("url", "https://example.com/offer/fitness"));
        activity.findViewById(R.id.install_button).performClick();
        assertEquals("https://example.com/offer/fitness", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
