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

import com.mopub.mobileads.facebookaudiencenetwork.R;

import unnamed.CoinFormatter;
import unnamed.ConfigStore;

/**
 * Shows the app version and texts read from ConfigStore. Tapping the privacy line opens a target
 * that also comes from ConfigStore.
 */
public class AboutUsActivity extends AppCompatActivity {

    public ConfigStore accountHelper;

    /**
     * Static accessor that lets the anonymous click listener reach the store.
     */
    public static ConfigStore getAccountHelper(AboutUsActivity act) {
        return act.accountHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492892);
        accountHelper = new ConfigStore(this);

        /********************************************************************************
         *  SET UP ACTION BAR.
         *******************************************************************************/
        Toolbar toolbar = findViewById(R.id.toolbar);

        // setStatusBarColor exists only from API 21. The system-bar-backgrounds flag is required
        // for the color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(2131099735));
        }

        // When the layout has no toolbar, no up navigation is wired and the back arrow does
        // nothing.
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
        TextView tv_versionName = findViewById(2131296905);
        final TextView tv_admob_username = findViewById(2131296888);
        TextView tv_admob_username_title = findViewById(2131296892);
        TextView tv_studioname_title = findViewById(2131296906);
        TextView tv_privacy_policy = findViewById(2131296889);

        // SET UP version NAME
        try {
            // Reads this package's own info. On NameNotFoundException the view keeps whatever text
            // the layout gives it.
            tv_versionName.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutUsActivity", e.toString());
        }

        tv_admob_username_title.setText(accountHelper.getText091());
        tv_admob_username.setText(accountHelper.getText094());
        tv_studioname_title.setText(accountHelper.getText092());

        tv_privacy_policy.setText(accountHelper.getText093());
        tv_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is read from ConfigStore at tap time, not when the screen opens.
                startActivity(CoinFormatter.buildOpenIntent(getPackageManager(), getAccountHelper(AboutUsActivity.this).getText095()));
            }
        });
    }

}
