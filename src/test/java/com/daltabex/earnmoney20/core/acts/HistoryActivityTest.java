/*
 * Tests the offer history that NotificationStore keeps: what each of HistoryActivity's three tabs
 * lists after clicks and app-state records, and when an install check is allowed. The helper offer
 * builds offers from JSON, installed fakes packages for Robolectric's package manager, and tab
 * reads a tab fragment's list as "name +coin;" rows. Each test opens its own store and closes it
 * at the end.
 */
package com.daltabex.earnmoney20.core.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.entity.AppCoin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Date;

import unnamed.NotificationStore;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    static AppCoin offer(String code, String name, int coin) throws Exception {
        // An AppCoin is built from app_code, app_name and coin, plus fixed network and campaign
        // values.
        return new AppCoin(new JSONObject().put("app_code", code).put("app_name", name).put("coin", coin)
                .put("from_ads_network", "system").put("campaign_id", "cmp-1"));
    }

    static android.content.pm.PackageInfo installed(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        // The package name is set on both the PackageInfo and its ApplicationInfo.
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        return info;
    }

    static String tab(HistoryActivity activity, int position) {
        activity.viewPager.setCurrentItem(position);
        // The main looper is idled so the selected page's fragment is created and given a view.
        ShadowLooper.idleMainLooper();
        // For a position already attached, instantiateItem returns that existing fragment, whose
        // view holds the list.
        Fragment fragment = (Fragment) activity.pagerAdapter.instantiateItem(activity.viewPager, position);
        ListView list = fragment.getView().findViewById(R.id.list_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tv_app_name)).getText()).append(" +")
                    .append(((TextView) row.findViewById(R.id.tv_coin)).getText()).append(";");
        }
        return rows.toString();
    }

    @Test
    public void tabsListClickedOpenedAndCreditedOffers() throws Exception {
        NotificationStore store = new NotificationStore(RuntimeEnvironment.getApplication());
        AppCoin puzzle = offer("com.example.puzzle", "Block Puzzle", 300);
        AppCoin notes = offer("com.example.notes", "Quick Notes", 150);
        store.saveClick(puzzle);
        store.saveClick(notes);
        // The notes offer is clicked twice, yet the clicked tab later shows only two rows in
        // total, so repeated clicks on one offer make a single row.
        store.saveClick(notes);
        store.saveAppState(notes, 1, new Date(), null, 0);
        // State 1 puts the notes offer in the second tab and state 2 puts it in the third; the
        // puzzle offer, which was only clicked, appears in neither.
        store.saveAppState(notes, 2, null, null, 0);

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals("Clicked", activity.tabLayout.getTabAt(0).getText().toString());
        String clicked = tab(activity, 0);
        assertTrue(clicked, clicked.contains("Block Puzzle +300;") && clicked.contains("Quick Notes +150;"));
        // Splitting on ";" gives 2 parts, which confirms there is no duplicate row.
        assertEquals(2, clicked.split(";").length);
        assertEquals("Quick Notes +150;", tab(activity, 1));
        assertEquals("Quick Notes +150;", tab(activity, 2));
        store.close();
    }

    @Test
    public void installCheckNeedsClickAndInstalledPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationStore store = new NotificationStore(app);
        AppCoin puzzle = offer("com.example.puzzle", "Block Puzzle", 300);
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.installPackage(installed("com.example.puzzle"));
        // An installed package that was never clicked is not enough to allow a check.
        assertFalse(store.canCheckInstall(puzzle));

        packages.removePackage("com.example.puzzle");
        store.saveClick(puzzle);
        // A click without the package installed is not enough either.
        assertFalse(store.canCheckInstall(puzzle));

        packages.installPackage(installed("com.example.puzzle"));
        assertTrue(store.canCheckInstall(puzzle));
        // Only a clicked offer whose package is installed passes; an offer with neither fails.
        assertFalse(store.canCheckInstall(offer("com.example.notes", "Quick Notes", 150)));
        store.close();
    }
}
