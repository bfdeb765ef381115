/*
 * Fills the screen with a DiscoveryWebView built in code, with no layout file, and loads it with
 * an app id right after.
 */
package com.daltabex.earnmoney20.core.acts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.instal.discovery.DiscoveryWebView;

public class InstalActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DiscoveryWebView discovery = new DiscoveryWebView(this);

        setContentView(discovery);

        discovery.load("YOUR_INSTAL_APP_ID");
    }
}
