/*
 * A settings screen with a toolbar whose up arrow acts as the back button, and a row that opens
 * the feedback screen.
 */
package com.daltabex.earnmoney20.core.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.earnmoney20.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar before getSupportActionBar() can
        // return it for the up arrow below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up behaves exactly like the system back key, so it returns to whichever screen
                // opened this one rather than to a fixed parent.
                onBackPressed();
            }
        });

        findViewById(R.id.tv_send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, FeedBackActivity.class));
            }
        });
    }
}
