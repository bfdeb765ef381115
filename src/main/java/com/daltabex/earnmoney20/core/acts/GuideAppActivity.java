/*
 * Runs a five-page intro in a ViewPager with a row of dot indicators and skip and next buttons,
 * then opens MainActivity. onCreate fills the layout list before calling updateDots, since the
 * adapter, the listener and the dots all read its length. Each page change redraws the dots; on
 * the last page it turns next into the start button and hides skip. Skip or start replaces this
 * screen with MainActivity.
 */
package com.daltabex.earnmoney20.core.acts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltabex.earnmoney20.MainActivity;
import com.daltabex.earnmoney20.R;

public class GuideAppActivity extends AppCompatActivity {
    public ViewPager pager;
    public LinearLayout dotsLayout;
    public TextView[] dots;
    public Button skipButton;
    public Button nextButton;
    public GuidePagerAdapter pagerAdapter;

    /**
     * Page layouts in display order; the array's length sets the page count, the dot count and the
     * last-page index.
     */
    public int[] layouts;

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // No-op
        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // With five layouts, the last page is index 4.
            if (position == layouts.length - 1) {
                nextButton.setText(getString(R.string.guide_start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.guide_next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // No-op
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        pager = findViewById(R.id.view_pager_feature);
        dotsLayout = findViewById(R.id.layout_page_indicator);
        skipButton = findViewById(R.id.btn_guide_skip);
        nextButton = findViewById(R.id.btn_guide_next);

        // Lets the content lay out behind the status bar, which setupStatusBar then makes
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        layouts = new int[]{
                R.layout.guide_page_one,
                R.layout.guide_page_two,
                R.layout.guide_page_three,
                R.layout.guide_page_four,
                R.layout.guide_page_five};
        updateDots(0);

        setupStatusBar();

        pagerAdapter = new GuidePagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getPageAt(1) gives the index after the current page. From the last page, index
                // 4, it gives 5, which is not below 5, so MainActivity opens instead of the pager
                // moving.
                int current = getPageAt(1);
                if (current < layouts.length) {
                    pager.setCurrentItem(current);
                } else {
                    openMainActivity();
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainActivity();
            }
        });
    }

    public final void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    //  page viewer adapter
    public class GuidePagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again on each call and kept in the field.
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(layouts[position], container, false);
            // The page view is added to the container and returned as its own key, which
            // isViewFromObject compares by identity and destroyItem removes.
            container.addView(v);

            return v;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object instantiatedObj) {
            return view == instantiatedObj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    public final void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() takes the guide off the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

    public final void updateDots(int currentPage) {
        // The dots are rebuilt from scratch on each call, one bullet per page.
        dots = new TextView[layouts.length];

        // Both color arrays are indexed by the current page, so each needs an entry for every page
        // index. Every dot gets that page's inactive color, then the current dot gets its active
        // color.
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveColors[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Skips the indexed access when there are no pages.
        if (dots.length > 0)
            dots[currentPage].setTextColor(activeColors[currentPage]);
    }

    public final int getPageAt(int position) {
        return pager.getCurrentItem() + position;
    }
}
