/*
 * Shows an About screen with the app's version name and labels read from a ConfigStore built in
 * onCreate: developer title, developer name, studio name and the privacy-policy title. Tapping the
 * privacy-policy label starts the intent that CoinFormatter.buildOpenIntent builds from the
 * package manager and the configured URL. The toolbar's up arrow just goes back.
 */
package com.daltabex.earnmoney20.core.acts;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.earnmoney20.R;

import unnamed.CoinFormatter;
import unnamed.ConfigStore;

public class AboutUsActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, so it is null before that callback runs.
     */
    public ConfigStore config;

    /**
     * Lets the anonymous click listener reach the config through an explicit instance.
     */
    public static ConfigStore getConfig(AboutUsActivity act) {
        return act.config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Must be created before the labels below are filled, because each of them reads from it.
        config = new ConfigStore(this);

        /********************************************************************************
         *  SET UP ACTION BAR.
         *******************************************************************************/
        Toolbar toolbar = findViewById(R.id.toolbar);

        // setStatusBarColor exists only from API 21, and it takes effect only once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. Older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // If the layout has no toolbar, no action bar is installed and the up-navigation setup is
        // skipped as a whole.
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
         *  SET UP VIEW.
         *******************************************************************************/
        TextView tv_versionName = findViewById(R.id.tv_version_name);
        final TextView tv_admob_username = findViewById(R.id.tv_admob_username);
        TextView tv_admob_username_title = findViewById(R.id.tv_admob_username_title);
        TextView tv_studioname_title = findViewById(R.id.tv_studioname_title);
        TextView tv_privacy_policy = findViewById(R.id.tv_privacy_policy);

        // SET UP version NAME
        try {
            // The version name comes from the installed package. If lookup throws
            // NameNotFoundException, the view keeps its layout text and the error is logged.
            tv_versionName.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutUsActivity", e.toString());
        }

        tv_admob_username_title.setText(config.getDeveloperTitle());
        tv_admob_username.setText(config.getDeveloperName());
        tv_studioname_title.setText(config.getStudioName());

        tv_privacy_policy.setText(config.getPrivacyPolicyTitle());
        tv_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the config when the label is tapped, not when the screen is
                // built.
                startActivity(CoinFormatter.buildOpenIntent(getPackageManager(), getConfig(AboutUsActivity.this).getPrivacyPolicyUrl()));
            }
        });
    }

}
