/*
 * Loads the CPAlead mobile locker page into an embedded WebView with JavaScript enabled. The
 * publisher ID, gate ID and password come from AppConfig, and the user is identified by the
 * "userId" saved in the "accountInfo" preferences. The toolbar and status bar are set up like the
 * app's other screens.
 */
package com.daltabex.earnmoney20.core.acts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.earnmoney20.R;

import unnamed.AppConfig;

public class CpaleadActivity extends AppCompatActivity {

    /**
     * Kept as a field so the loaded page stays reachable for the activity's lifetime.
     */
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpalead);

        /********************************************************************************
         *  SET UP ACTION BAR.
         *******************************************************************************/
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        /********************************************************************************
         *  SET UP WEBVIEW.
         *******************************************************************************/
        webView = findViewById(R.id.cpalead_web);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open new windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        SharedPreferences accountInfo = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        // The query is built by plain concatenation. If no "userId" is saved, getString returns
        // null and the text "null" is sent as subid.
        webView.loadUrl("https://cpalead.com/mobile/locker/?pub=" + AppConfig.cpaleadPubId
                + "&gateid=" + AppConfig.cpaleadGateId
                + "&subid=" + accountInfo.getString("userId", null)
                + "&password=" + AppConfig.cpaleadPassword);
    }
}
