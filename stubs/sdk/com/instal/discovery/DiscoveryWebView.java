// Stand-in for the Instal discovery wall view (Instal SDK not served by any registry): no network, shows a local placeholder page.
package com.instal.discovery;

import android.content.Context;
import android.webkit.WebView;

public class DiscoveryWebView extends WebView {
    public static final String PLACEHOLDER_HTML =
            "<html><body><p>Discovery wall stand-in: no offers are loaded.</p></body></html>";

    public String appId;

    public DiscoveryWebView(Context context) {
        super(context);
    }

    public void load(String appId) {
        this.appId = appId;
        loadData(PLACEHOLDER_HTML, "text/html", "utf-8");
    }
}
