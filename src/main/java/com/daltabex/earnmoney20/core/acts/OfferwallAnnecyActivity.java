package com.daltabex.earnmoney20.core.acts;

import android.os.Bundle;

import com.daltabex.earnmoney20.R;

import unnamed.ConfigStore;

/**
 * Loads the configured offer wall in a WebView, with the stored user id.
 */
public class OfferwallAnnecyActivity extends WebViewDirect {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.annecy_offer);
    }

    @Override
    public String getPageUrl() {
        return withUserId(new ConfigStore(this).getAnnecyUrl());
    }
}
