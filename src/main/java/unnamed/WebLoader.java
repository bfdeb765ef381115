/*
 * Loads a URL into a WebView with JavaScript on, appending param when it is not null.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebLoader {
    public void load(String url, WebView webView, String param) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(param == null ? url : url + param);
    }
}
