/*
 * Shows a screen with a banner ad and three swipeable tabs whose titles come from string
 * resources. onCreate inflates the layout, starts the banner, colours the status bar and wires the
 * toolbar's up arrow to back navigation. It then attaches HistoryPagerAdapter to the ViewPager and
 * links the TabLayout to it, so each tab label comes from getPageTitle. The banner is released in
 * onDestroy.
 */
package com.daltabex.earnmoney20.core.acts;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mopub.mobileads.MoPubView;
import com.daltabex.earnmoney20.R;

import unnamed.AdUnitIds;
import unnamed.FirstTabFragment;
import unnamed.ThirdTabFragment;
import unnamed.SecondTabFragment;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Built in onCreate with the support fragment manager; its count and titles decide how many
     * tabs appear and what they say.
     */
    public HistoryPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public MoPubView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        initAdView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Status bar colouring needs API 21 or later; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primaryColor));
        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }

            });
        }

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.home_pager);
        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Must follow setAdapter, because the TabLayout builds one tab per page of the adapter
        // already attached to the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the screen goes away.
        if (adView != null)
            adView.destroy();
    }

    public final void initAdView(){
        adView = findViewById(R.id.banner_ad_view);
        adView.setAdUnitId(AdUnitIds.historyBannerId);
        adView.loadAd();
    }

    public class HistoryPagerAdapter extends FragmentPagerAdapter {

        /**
         * Its length fixes the page count at three, and its order must match the cases in getItem.
         * It is filled when the adapter is built, using the enclosing activity's resources.
         */
        public String[] tabTitles = new String[]{getString(R.string.message001), getString(R.string.message046), getString(R.string.message042)};

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int i) {
            // Each call creates a new fragment; a position outside 0 to 2 falls back to the first
            // tab's fragment.
            switch (i) {
                case 0:
                    return new FirstTabFragment();
                case 1:
                    return new SecondTabFragment();
                case 2:
                    return new ThirdTabFragment();
                default:
                    return new FirstTabFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
