package com.daltabex.earnmoney20.core.acts;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.earnmoney20.R;

import unnamed.ConfigStore;

/**
 * Loads the configured website in a WebView, with the stored user id.
 */
public class VisitWebsiteAcitivity extends AppCompatActivity {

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
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        SharedPreferences accountInfo = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        webView.loadUrl(Uri.parse(new ConfigStore(this).getWebsiteUrl()).buildUpon()
                .appendQueryParameter("user_id", accountInfo.getString("userId", "")).build().toString());
    }
}
