/*
 * Builds a plain-text share intent from the stored config and the signed-in user's referral code,
 * shows the system chooser and finishes at once, so the activity never shows a screen of its own.
 */
package com.daltabex.earnmoney20.core.acts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.daltabex.earnmoney20.R;

import unnamed.ConfigStore;

/**
 * Shares the config's invitation text with the user's referral code through the system chooser,
 * then closes.
 */
public class ShareLinkActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigStore settings = new ConfigStore(this);
        SharedPreferences prefs = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, settings.getShareTitle());
        // The "#referal_code#" placeholder in the message is replaced by the stored referral code,
        // or by nothing when none is stored, and the link follows on its own line.
        intent.putExtra(Intent.EXTRA_TEXT, settings.getShareMessage().replace("#referal_code#", prefs.getString("referralCode", "")) + "\n" + settings.getShareLinkUrl());
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
        finish();
    }
}
