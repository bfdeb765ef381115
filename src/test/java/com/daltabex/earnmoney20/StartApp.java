/*
 * Walks the app's whole user path under Robolectric against a local EarnMoneyServer, printing each
 * screen's visible texts rather than asserting anything. Each screen is built from the Intent that
 * the previous screen started, read from Robolectric's shadow. The path runs sign-in, every guide
 * page, the main screen with its referral dialog, drawer, tabs, offers and wallet, and then one
 * offer's detail and install check. TestHost.device and startServer must run first so network
 * calls and ApiClient reach the local server. waitFor idles the main looper wherever a step
 * finishes on background work.
 */
package com.daltabex.earnmoney20;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltabex.earnmoney20.core.acts.DetailAppActivity;
import com.daltabex.earnmoney20.core.acts.GuideAppActivity;
import com.daltabex.earnmoney20.core.login.LoginActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app from its launcher under Robolectric against the server stand-in and prints each screen:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the host's part: server, network, the manifest's init providers
        TestHost.device();
        // startServer points ApiClient.url at the new server's port, so it has to run before any
        // activity that calls the API is built.
        TestHost.startServer();
        System.out.println("Server stand-in: http://localhost:" + TestHost.server.port() + "/api");

        // setup() drives create, start and resume, so the layout is inflated before its views are
        // looked up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show("Sign-in", login);
        ((EditText) login.findViewById(R.id.emailEdit)).setText("demo@example.com");
        System.out.println("  typed demo@example.com, tapped Sign in");
        // Sign-in completes asynchronously. isFinishing turns true only once the screen has moved
        // on, and the Intent it started for the guide can then be taken from the shadow.
        login.findViewById(R.id.loginButton).performClick();
        TestHost.waitFor(() -> login.isFinishing());
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();

        GuideAppActivity guide = Robolectric.buildActivity(GuideAppActivity.class, next).setup().get();
        // Next is clicked on every page but the last, so after the loop the button shows the label
        // that leaves the guide.
        for (int page = 0; page < guide.layouts.length; page++) {
            // the current page as the guide's own adapter draws it
            View current = (View) guide.pagerAdapter.instantiateItem(new FrameLayout(guide), guide.pager.getCurrentItem());
            // The pager index is zero-based, so 1 is added for display.
            System.out.println("== Guide page " + (guide.pager.getCurrentItem() + 1) + ": " + texts(current) + " [" + guide.nextButton.getText() + "]");
            if (page < guide.layouts.length - 1) {
                guide.nextButton.performClick();
            }
        }
        System.out.println("  tapped " + guide.nextButton.getText());
        guide.nextButton.performClick();
        next = Shadows.shadowOf(guide).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show("Main", main);
        // The main screen keeps its referral dialog in a field; its negative button dismisses it
        // before the drawer is read.
        AlertDialog referral = main.dialog;
        System.out.println("  dialog: " + Shadows.shadowOf(referral).getTitle() + " -> Cancel");
        referral.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        System.out.println("  drawer header: " + texts(header));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        StringBuilder items = new StringBuilder();
        // Only visible menu items are joined, each followed by " | ", so the printed line ends
        // with a separator.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) items.append(menu.getItem(i).getTitle()).append(" | ");
        System.out.println("  drawer menu: " + items);
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("  tab " + i + ": " + tabs.getTabAt(i).getText());
        ListView offers = main.findViewById(R.id.offerList);
        // Offers arrive from a server reply, so the test waits for a non-empty adapter. waitFor
        // gives up after about five seconds without failing, and then the loop prints nothing.
        TestHost.waitFor(() -> offers.getAdapter().getCount() > 0);
        for (int i = 0; i < offers.getAdapter().getCount(); i++)
            System.out.println("  offer: " + texts(offers.getAdapter().getView(i, null, offers)));
        // The pager is moved to index 2, the third page, before the wallet views are read.
        main.viewPager.setCurrentItem(2);
        System.out.println("  wallet: " + texts(main.findViewById(R.id.walletBalance))
                + " " + ((TextView) main.findViewById(R.id.walletPaypal)).getText()
                + " | " + ((TextView) main.findViewById(R.id.walletRecharge)).getText()
                + " | " + ((TextView) main.findViewById(R.id.walletPurchase)).getText());

        System.out.println("  tapped offer 3");
        // No row view is passed, and position and id are both 2, so the third offer is chosen,
        // matching the printed "offer 3".
        offers.performItemClick(null, 2, 2);
        next = Shadows.shadowOf(main).getNextStartedActivity();
        DetailAppActivity detail = Robolectric.buildActivity(DetailAppActivity.class, next).setup().get();
        show("Offer detail", detail);
        PackageInfo installed = new PackageInfo();
        installed.packageName = detail.appCoin.getAppCode();
        // The shadow package manager registers a package named by the offer's app code, so the
        // check that follows finds the offer installed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        System.out.println("  (the user installs " + installed.packageName + ") tapped Check");
        detail.checkButton.performClick();
        // The test waits until the detail screen clears its loading flag; the latest alert dialog
        // then holds the check's result.
        TestHost.waitFor(() -> !detail.loading);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  dialog: " + Shadows.shadowOf(result).getTitle() + ": " + Shadows.shadowOf(result).getMessage());

        // A fresh MainActivity built without an Intent reloads from the stored account, showing
        // the balance and offer count after the check.
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView offersAfter = back.findViewById(R.id.offerList);
        TestHost.waitFor(() -> offersAfter.getAdapter().getCount() > 0);
        System.out.println("== Main again: balance " + ((TextView) ((NavigationView) back.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.balanceText)).getText() + ", " + offersAfter.getAdapter().getCount() + " offers left");
        TestHost.server.stop();
    }

    static void show(String screen, Activity activity) {
        // Prints the label, the activity's simple class name, its window title and every text
        // under the decor view.
        System.out.println("== " + screen + " (" + activity.getClass().getSimpleName() + "): title \"" + activity.getTitle()
                + "\" " + texts(activity.getWindow().getDecorView()));
    }

    /**
     * Recursively gathers the text of each visible, non-empty TextView as "[text] ". Buttons count
     * too, since they are TextViews. A hidden ViewGroup adds nothing, and ListViews are skipped so
     * their rows can be printed on their own. For example, a visible group holding "Coins" and a
     * hidden "x" gives "[Coins] ".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? "[" + text + "] " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup && !(view instanceof ListView) && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
