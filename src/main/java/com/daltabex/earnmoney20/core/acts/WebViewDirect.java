/*
 * Base WebView screen: onCreate sets up the toolbar and loads whatever getPageUrl returns. By
 * default that is an intent extra whose key is "url" plus the partner network name. Subclasses can
 * override getPageUrl and wrap a configured address with withUserId.
 */
package com.daltabex.earnmoney20.core.acts;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.earnmoney20.R;

import unnamed.CoinFormatter;
import unnamed.WebLoader;

/**
 * Opens a partner offer's page (extra "url" + partner network) in a WebView.
 */
public class WebViewDirect extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.web_view);
        // getPageUrl is called only after the views exist; a null url leaves the page empty.
        String url = getPageUrl();
        if (url != null) {
            new WebLoader().load(url, webView, null);
        }
    }

    public String getPageUrl() {
        return getIntent().getStringExtra("url" + CoinFormatter.getPartnerNetwork());
    }

    /**
     * The url with the stored user id added, as the offer walls need it.
     */
    public final String withUserId(String url) {
        // appendQueryParameter adds user_id after any existing query and encodes its value; with
        // no stored id the parameter is still added, with an empty value.
        return Uri.parse(url).buildUpon().appendQueryParameter("user_id",
                getSharedPreferences("accountInfo", Context.MODE_PRIVATE).getString("userId", "")).build().toString();
    }
}
