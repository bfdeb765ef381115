package com.daltabex.earnmoney20.core.acts;

import unnamed.ConfigStore;

/**
 * Loads the configured website in a WebView, with the stored user id.
 */
public class VisitWebsiteAcitivity extends WebViewDirect {

    @Override
    public String getPageUrl() {
        return withUserId(new ConfigStore(this).getWebsiteUrl());
    }
}
