/*
 * Exercises MainActivity against the signed-in state that TestHost prepares. The tests cover the
 * drawer header and tabs, the referral dialog on a first launch, notifications fetched into
 * NotificationStore, a rejected session, the offer list and the wallet tab. They also cover back
 * handling, the update prompt, the drawer items and the VPN warning. start builds a fresh
 * activity, and started reads the class of the next activity it launched. The first-launch test
 * leaves installFirstTime unset and sees the referral dialog, while most others store it as the
 * current time first.
 */
package com.daltabex.earnmoney20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daltabex.earnmoney20.core.acts.AboutUsActivity;
import com.daltabex.earnmoney20.core.acts.DetailAppActivity;
import com.daltabex.earnmoney20.core.acts.HistoryActivity;
import com.daltabex.earnmoney20.core.acts.InviteFriendsActivity;
import com.daltabex.earnmoney20.core.acts.SettingsActivity;
import com.daltabex.earnmoney20.core.acts.ShareLinkActivity;
import com.daltabex.earnmoney20.core.acts.TopCoinActivity;
import com.daltabex.earnmoney20.core.notify.NotificationActivity;
import com.daltabex.earnmoney20.core.login.LoginActivity;
import com.daltabex.earnmoney20.core.reward.PaypalActivity;
import com.daltabex.earnmoney20.core.reward.PhoneRechargeActivity;
import com.daltabex.earnmoney20.core.reward.PurchaseActivity;
import com.daltabex.earnmoney20.entity.AppCoin;
import com.facebook.FacebookActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.ConfigStore;
import unnamed.NotificationStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The balance and the isReferralCode flag are read back from here.
     */
    SharedPreferences account = RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", Context.MODE_PRIVATE);

    /**
     * Runs a new MainActivity through create, start and resume with no extras.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String started(android.app.Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, so a missing launch fails the comparison rather than
        // throwing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsHeaderTabsAndReferralDialogThatCreditsTheBonus() throws Exception {
        // A first account is signed in only to obtain a valid referral code; the user under test
        // then logs in through TestHost.login.
        String friendCode = TestHost.signIn("friend@example.com").getJSONObject("user").getString("referral_code");
        TestHost.login("cat@example.com");
        MainActivity activity = start();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("cat", ((TextView) header.findViewById(R.id.personName)).getText().toString());
        // The header shows the name before the at sign and the stored balance followed by Coin.
        assertEquals("0 Coin", ((TextView) header.findViewById(R.id.balanceText)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Wallet", tabs.getTabAt(2).getText().toString());

        AlertDialog dialog = activity.dialog;
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty code is refused with a toast, and the dialog stays open.
        assertEquals("Referral Code is empty!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.referralCodeEdit)).setText(friendCode.toUpperCase());
        // The code was typed in upper case and is still accepted, so matching ignores its case.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success replaces the referral dialog with a new one, hence the wait for a different
        // dialog that is showing.
        assertTrue(TestHost.waitFor(() -> activity.dialog != dialog && activity.dialog.isShowing()));
        // The referral bonus credits 100 coins, the flag is stored, and the drawer's referral item
        // is hidden.
        assertEquals("100", account.getString("balance", ""));
        assertTrue(account.getBoolean("isReferralCode", false));
        assertFalse(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_referral_code).isVisible());
    }

    @Test
    public void notificationsAreFetchedIntoTheStoreAndCountedInTheMenu() throws Exception {
        TestHost.signIn("dan@example.com");
        account.edit().putLong("installFirstTime", System.currentTimeMillis()).commit();
        start();
        NotificationStore store = new NotificationStore(RuntimeEnvironment.getApplication());
        // The server's single notification arrives asynchronously; a second start then puts the
        // stored count into the menu title and shows the popup layout.
        assertTrue(TestHost.waitFor(() -> store.getCount() == 1));
        MainActivity again = start();
        assertEquals("Notifications (1)", ((NavigationView) again.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_notification).getTitle().toString());
        assertEquals(View.VISIBLE, again.popupLayout.getVisibility());
    }

    @Test
    public void rejectedSessionLandsOnTheSignInForm() throws Exception {
        TestHost.signIn("eve@example.com");
        // A stale session id makes the server reject the session, so the activity finishes and
        // starts the sign-in form.
        account.edit().putLong("installFirstTime", System.currentTimeMillis()).putString("sessionId", "stale").commit();
        MainActivity activity = start();
        assertTrue(TestHost.waitFor(() -> activity.isFinishing()));
        // The form is started through the application, so it is read from the application's shadow
        // rather than the activity's.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppConfig.sessionActive);
        // With sessionActive false, the form stays open instead of forwarding straight on.
        assertFalse(Robolectric.buildActivity(LoginActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void offersComeFromTheServerAndATapOpensTheDetail() throws Exception {
        TestHost.signIn("fay@example.com");
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.offerList);
        // The test server serves five offers; position 2 is the puzzle offer worth 300 coins,
        // passed to the detail screen as a parcelable AppCoin.
        assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() == 5));
        list.performItemClick(null, 2, 2);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailAppActivity.class.getName(), next.getComponent().getClassName());
        AppCoin appCoin = next.getParcelableExtra("appCoin");
        assertEquals("com.example.puzzle", appCoin.getAppCode());
        assertEquals(300, appCoin.getCoin());
    }

    @Test
    public void walletShowsTheBalanceAndOpensTheCashOutScreens() throws Exception {
        TestHost.signIn("gus@example.com");
        account.edit().putString("balance", "1234").commit();
        MainActivity activity = start();
        // The wallet is the third tab, at index 2, and shows the stored balance of 1234 with Coin
        // appended.
        activity.viewPager.setCurrentItem(2);
        assertEquals("1234 Coin", ((TextView) activity.findViewById(R.id.walletBalance)).getText().toString());
        activity.findViewById(R.id.walletPaypal).performClick();
        // Each cash-out button starts its own screen; started consumes the intent, so every check
        // sees only the latest launch.
        assertEquals(PaypalActivity.class.getName(), started(activity));
        activity.findViewById(R.id.walletRecharge).performClick();
        assertEquals(PhoneRechargeActivity.class.getName(), started(activity));
        activity.findViewById(R.id.walletPurchase).performClick();
        assertEquals(PurchaseActivity.class.getName(), started(activity));
    }

    @Test
    public void backClosesTheDrawerFirstThenAsksToExit() throws Exception {
        TestHost.signIn("ivy@example.com");
        account.edit().putLong("installFirstTime", System.currentTimeMillis()).commit();
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // With the drawer open, back only closes it and no exit dialog appears.
        assertEquals(null, activity.dialog);
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // With the drawer closed, back opens the exit dialog, whose positive button confirms.
        assertTrue(activity.dialog.isShowing());
        activity.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper must be idled after confirming before the activity reports finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updatePromptFromTheConfigShowsOnceAndTheFragmentExtraPicksTheTab() throws Exception {
        TestHost.signIn("jon@example.com");
        account.edit().putLong("installFirstTime", System.currentTimeMillis()).commit();
        ConfigStore config = new ConfigStore(RuntimeEnvironment.getApplication());
        config.prefs.edit().putBoolean("updateRequired", true).putString("updatePackageName", "com.example.newapp").commit();
        // The fragment extra 2 selects the third tab at start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("fragment", 2)).setup().get();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertTrue(activity.dialog.isShowing());
        // Showing the prompt clears updateRequired, so it appears only once.
        assertFalse(config.isUpdateRequired());
        activity.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming opens the store page of the configured updatePackageName.
        assertEquals("market://details?id=com.example.newapp", Shadows.shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLinks() throws Exception {
        TestHost.signIn("kim@example.com");
        account.edit().putLong("installFirstTime", System.currentTimeMillis()).commit();
        MainActivity activity = start();
        android.view.Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Pairs each drawer item id with the activity it should start.
        Object[][] items = {{R.id.nav_invite_friend, InviteFriendsActivity.class}, {R.id.nav_share_link, ShareLinkActivity.class},
                {R.id.nav_history, HistoryActivity.class}, {R.id.nav_notification, NotificationActivity.class},
                {R.id.settings, SettingsActivity.class}, {R.id.nav_about_us, AboutUsActivity.class}};
        for (Object[] item : items) {
            activity.onNavigationItemSelected(menu.findItem((Integer) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), started(activity));
        }
        // This item is driven through the menu instead of onNavigationItemSelected and still lands
        // on TopCoinActivity.
        menu.performIdentifierAction(R.id.nav_top_in_country, 0);
        assertEquals(TopCoinActivity.class.getName(), started(activity));
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_website));
        // The website item adds the device language as lang to the server's address, and the
        // rating item opens the store page of this app's own package.
        assertEquals("http://localhost:8080/website?lang=en", Shadows.shadowOf(activity).getNextStartedActivity().getData().toString());
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_rating_app));
        assertEquals("market://details?id=com.daltabex.earnmoney20", Shadows.shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void drawerFacebookItemSharesTheReferralCode() throws Exception {
        TestHost.signIn("fay@example.com");
        account.edit().putLong("installFirstTime", System.currentTimeMillis()).commit();
        MainActivity activity = start();
        String code = account.getString("referralCode", null);
        android.view.Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_share_facebook).isVisible());
        // The Facebook share runs only after the main looper idles, and it starts the Facebook
        // feed activity for a result.
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_share_facebook));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult feed = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), feed.intent.getComponent().getClassName());
        assertEquals("feed", feed.intent.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
        // The quote sits in the params bundle of the protocol's method arguments.
        String quote = feed.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("quote");
        // The quote must contain the user's stored referral code.
        assertTrue(quote, quote.contains("referral code " + code + " for bonus coins."));
    }

    @Test
    public void aFlaggedIpGetsTheVpnWarning() throws Exception {
        TestHost.signIn("lou@example.com");
        // With this ipUser stored, the start eventually shows a dialog titled VPN detected.
        account.edit().putLong("installFirstTime", System.currentTimeMillis()).putString("ipUser", "203.0.113.7").commit();
        start();
        assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "VPN detected".equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
    }
}
