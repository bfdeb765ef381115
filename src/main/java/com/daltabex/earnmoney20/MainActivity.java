/*
 * Builds the main screen. On creation it first runs two guard checks and closes when either fails.
 * Otherwise it starts ad loads, a Facebook share dialog and Firebase topic subscriptions, fills
 * the navigation drawer from the "accountInfo" preferences, and binds a three-page pager to a tab
 * bar. Three background tasks make network calls: one fetches notifications into the notification
 * store, one submits a referral code and one asks a VPN-check URL for a score. Dialogs share the
 * single dialog field, which onStop and onDestroy dismiss. Tab switches may show a MoPub
 * interstitial, throttled by a last-dismissed time kept in ConfigStore.
 */
package com.daltabex.earnmoney20;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.daltabex.earnmoney20.core.acts.AboutUsActivity;
import com.daltabex.earnmoney20.core.acts.HistoryActivity;
import com.daltabex.earnmoney20.core.acts.InviteFriendsActivity;
import com.daltabex.earnmoney20.core.acts.SettingsActivity;
import com.daltabex.earnmoney20.core.acts.ShareLinkActivity;
import com.daltabex.earnmoney20.core.acts.TopCoinActivity;
import com.daltabex.earnmoney20.core.login.LoginActivity;
import com.daltabex.earnmoney20.core.notify.NotificationActivity;
import com.daltabex.earnmoney20.widget.NonSwipeableViewPager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.listeners.SessionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ConfigStore;
import unnamed.AppConfig;
import unnamed.NotificationStore;
import unnamed.AnalyticsLogger;
import unnamed.AdUnitIds;
import unnamed.CoinFormatter;
import unnamed.WebLoader;
import unnamed.GetMoreFragment;
import unnamed.WalletFragment;
import unnamed.NotificationItem;
import unnamed.OffersFragment;
import unnamed.NetworkChecker;

/**
 * Main screen: navigation drawer and three tabs (offers, get more, wallet).
 */

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Icons for tabs 0, 1 and 2, set by setupTabIcons by position, so their order must match the
     * order in which setupViewPager adds the fragments.
     */
    public int[] tabIcons = {
            R.drawable.image_tab_monetization,
            R.drawable.image_tab_getmore,
            R.drawable.image_tab_wallet
    };
    /**
     * Banner slid in when onCreate finds stored notifications and slid out five seconds later; it
     * starts hidden in the layout only as far as this code sets it VISIBLE and then GONE.
     */
    public RelativeLayout popupLayout;
    /**
     * Created in onCreate before the drawer is filled, because its count sets the notification
     * menu title and the popup; NotificationFetchTask adds the fetched items to it afterwards.
     */
    public NotificationStore notificationStore;
    public NonSwipeableViewPager viewPager;
    /**
     * Shown by the referral dialog's OK handler just before ReferralCodeTask starts and dismissed
     * first thing in that task's onPostExecute.
     */
    public ProgressDialog progressDialog;
    public TabLayout tabLayout;
    /**
     * The "accountInfo" preferences; the class reads balance, userName, email, referralCode,
     * urlAvatar, userId, country, sessionId and ipUser from it, and writes installFirstTime,
     * isReferralCode and balance.
     */
    public SharedPreferences accountPrefs;
    public NavigationView navigationView;
    /**
     * Drawer header balance; it is rewritten from the "balance" preference with a " Coin" suffix
     * in onCreate, in onResume and on every drawer open, so a balance stored by ReferralCodeTask
     * shows on the next of these.
     */
    public TextView balanceText;
    /**
     * Remote configuration read by nearly every step: guard checks, VPN and web view switches,
     * bonus values, share texts, update prompt data and the interstitial throttle time.
     */
    public ConfigStore settings;
    /**
     * Two MoPub interstitials, one for tab 1 and one for tab 2; each reloads itself after it is
     * dismissed so the next tab switch can show it.
     */
    public MoPubInterstitial firstInterstitial, secondInterstitial;
    public WebView webView;
    /**
     * Must be created before the share dialog registers with it, and gets every activity result
     * forwarded in onActivityResult.
     */
    public CallbackManager callbackManager;
    public ShareDialog shareDialog;
    /**
     * One slot for whichever alert was shown last: update prompt, referral input, referral result
     * or exit confirmation. A new dialog overwrites the reference, so onStop and onDestroy can
     * only dismiss the latest one.
     */
    public AlertDialog dialog = null;

    //init NativeX
    public SessionListener sessionListener = new SessionListener() {
        // Fetching an ad for the placement from settings only happens after a successful session;
        // a failed session only prints a message and fetches nothing.
        public void createSessionCompleted(boolean success, boolean cached, String error) {
            if (success) {
                System.out.println("Wahoo! Now I'm ready to show an ad.");

                // Some ad placement types, such as Interstitials, require that session creation succeeds.
                // If you intend to show any of these ad types - your placement id(s) are required here:

                MonetizationManager.fetchAd(MainActivity.this, settings.getNativeXPlacement(), null);

            } else {
                System.out.println("Oh no! Something isn't set up correctly - re-read the documentation or ask customer support for some help - https://selfservice.nativex.com/Help");
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK gets the share dialog's result through this forwarding; without it the
        // registered share callback would never be reached.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first back press with the drawer open only closes the drawer; with it closed, back asks
     * for confirmation rather than finishing directly.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            showExitDialog();
        }
    }

    /**
     * The whole setup is wrapped in one try, so an exception at any step is printed and the
     * remaining steps are skipped. Order matters: the layout is set before any findViewById,
     * navigationView before hideReferralItem, and the pager adapter before the tabs are built from
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // Must come first, since the guard below and every later feature switch read it.
            settings = new ConfigStore(MainActivity.this);
            // finish() only schedules the close, so onCreate stops here.
            if (CoinFormatter.isBlocked() || CoinFormatter.isSecurityRisk(settings)) {

                finish();
                return;

            }
            // Opened only after the guard passes, so a blocked launch never touches the account
            // preferences.
            accountPrefs = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);

            // Ads start loading before the layout exists; the InMobi interstitial shows itself as
            // soon as its load succeeds, independent of the tab throttle.
            setupInMobiAd();

            setupFirstInterstitial();

            setupSecondInterstitial();

            callbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog(MainActivity.this);
            // All three share outcomes are handled with empty bodies, so a cancelled, failed or
            // finished share leaves the screen unchanged.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onSuccess(Sharer.Result o) {
                }

                @Override
                public void onError(FacebookException error) {
                }
            });

            // Every findViewById below depends on this layout being set; the views looked up above
            // it are not layout views.
            setContentView(R.layout.activity_main);
            popupLayout = (RelativeLayout) findViewById(R.id.popupLayout);
            // The check runs in the background; any VPN warning appears later, after the rest of
            // onCreate has finished.
            if (settings.isVpnCheckEnabled()) {

                new VpnCheckTask().execute();
            }

            //loading notifications
            notificationStore = new NotificationStore(this);

            //FCM country and language
            FirebaseMessaging.getInstance().subscribeToTopic("country-" + accountPrefs.getString("country", "null"));
            // The language topic joins language and region; for a default locale of English in the
            // United States it becomes "language-en_US". The country topic above falls back to the
            // literal text "null" when no country is stored.
            Locale locale = Locale.getDefault();
            String country = locale.getLanguage() + "_" + locale.getCountry();
            FirebaseMessaging.getInstance().subscribeToTopic("language-" + country);

            //preparing webView
            if (settings.isWebViewEnabled()) {
                webView = (WebView) findViewById(R.id.webView);
                WebLoader webLoader = new WebLoader();
                // The configured value may list several URLs separated by ";"; one is picked
                // uniformly, so "a;b;c" gives nextInt(3) and any of the three indexes 0 to 2.
                String url[] = settings.getWebViewUrls().split(";");
                Random random = new Random();
                String urlLoad = url[random.nextInt(url.length)];
                webLoader.load(urlLoad, webView, settings.getWebViewLoadParam());

            }

            // Set to true on each creation so that a later SESSION_INVALID reply from either API
            // task can redirect to login one time and clear it.
            AppConfig.sessionActive = true;
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle is subclassed only to refresh the balance whenever the drawer opens,
            // because the stored balance can change while the screen is alive.
            final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    // Reads the preference again instead of caching it, so the value written by
                    // ReferralCodeTask is picked up.
                    balanceText.setText(accountPrefs.getString("balance", null) + " Coin");
                    super.onDrawerOpened(drawerView);
                }
            };
            // syncState after registering makes the toolbar icon match the drawer's current open
            // or closed state.
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // Header views live in the first header view of the navigation view, not in the
            // activity layout, so they are looked up from it.
            View hView = navigationView.getHeaderView(0);

            ImageView imageView = (ImageView) hView.findViewById(R.id.avatarImage);
            TextView personName = (TextView) hView.findViewById(R.id.personName);
            TextView emailText = (TextView) hView.findViewById(R.id.emailText);
            TextView referralCodeText = (TextView) hView.findViewById(R.id.referralCodeText);
            balanceText = (TextView) hView.findViewById(R.id.balanceText);

            try {

                // All header values come straight from preferences; the catch below covers any
                // failure here by loading the default avatar.
                personName.setText(accountPrefs.getString("userName", null));
                emailText.setText(accountPrefs.getString("email", null));
                referralCodeText.setText("Referral Code: " + accountPrefs.getString("referralCode", null));
                balanceText.setText(accountPrefs.getString("balance", null) + " Coin");
                // A stored avatar URL is loaded with the default avatar as both placeholder and
                // error image, so a failed download still shows an image.
                if (accountPrefs.getString("urlAvatar", null) != null && accountPrefs.getString("urlAvatar", null) != "") {
                    Glide
                            .with(this)
                            .load(accountPrefs.getString("urlAvatar", null))
                            .placeholder(R.drawable.image_default_avatar)
                            .error(R.drawable.image_default_avatar)
                            .into(imageView);
                } else {
                    Glide
                            .with(this)
                            .load(R.drawable.image_default_avatar)
                            .placeholder(R.drawable.image_default_avatar)
                            .error(R.drawable.image_default_avatar)
                            .into(imageView);
                }

            } catch (Exception e) {

                // Same default image as the no-URL branch, so the header never keeps an empty
                // avatar after an exception.
                Glide
                        .with(this)
                        .load(R.drawable.image_default_avatar)
                        .placeholder(R.drawable.image_default_avatar)
                        .error(R.drawable.image_default_avatar)
                        .into(imageView);
                Log.e("MainActivity", e.toString());
            }

            Menu navMenu = navigationView.getMenu();

            MenuItem itemReferral = navMenu.findItem(R.id.nav_referral_code);
            // The bonus values from settings are formatted into HTML string resources, so a title
            // can carry styling along with the amount.
            itemReferral.setTitle(Html.fromHtml(String.format(getString(R.string.nav_referral_code), settings.getReferralCodeBonus())));
            MenuItem itemInvite = navMenu.findItem(R.id.nav_invite_friend);
            itemInvite.setTitle(Html.fromHtml(String.format(getString(R.string.nav_invite_friends), settings.getInviteFriendsBonus())));

            // Only when stored notifications exist does the menu title show their count and the
            // popup appear.
            if (notificationStore.getCount() > 0) {
                MenuItem notificationItem = navMenu.findItem(R.id.nav_notification);
                notificationItem.setTitle(Html.fromHtml(String.format(getString(R.string.nav_notification), notificationStore.getCount())));
                // Made visible before the slide-in starts; otherwise the 700 ms animation would
                // play on a hidden view.
                popupLayout.setVisibility(View.VISIBLE);
                YoYo.AnimationComposer animator = YoYo.with(Techniques.SlideInDown);
                animator.duration(700);
                animator.playOn(popupLayout);

                // A five-second timer with one-second ticks; the ticks do nothing, and only
                // onFinish starts the 700 ms slide-out.
                new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {

                        YoYo.AnimationComposer animator = YoYo.with(Techniques.SlideOutDown);
                        animator.duration(700);
                        animator.withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Hiding after the slide-out ends keeps the banner from taking
                                // layout space or touches once it has left the screen.
                                popupLayout.setVisibility(View.GONE);

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animator.playOn(popupLayout);

                    }
                }.start();

            }
            MenuItem itemShareApp = navMenu.findItem(R.id.nav_share_link);
            itemShareApp.setTitle(Html.fromHtml(getString(R.string.nav_share_app)));
            MenuItem itemTopCoinMonth = navMenu.findItem(R.id.nav_top_in_country);
            // Returning true consumes the click before the menu's selection callback, so
            // onNavigationItemSelected, and with it the drawer close, does not run for this item.
            itemTopCoinMonth.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(getBaseContext(), TopCoinActivity.class);
                    startActivity(intent);
                    return true;
                }
            });

            // The Facebook share entry is hidden when settings disable it; otherwise it keeps its
            // layout visibility.
            if (!settings.isShareFacebookEnabled()) {
                MenuItem mnuShareFacebook = navMenu.findItem(R.id.nav_share_facebook);
                mnuShareFacebook.setVisible(false);
            }

            // The adapter must be set before tabLayout.setupWithViewPager, which builds one tab
            // per page from the adapter's titles.
            viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);

            tabLayout = (TabLayout) findViewById(R.id.tabs);

            // Position 0 never shows an ad. As an example, with the last dismissal at 0 s,
            // selecting tab 1 at 45 s gives 45000, not over 60000, so nothing shows; at 61 s it
            // shows if loaded. The time is stamped on dismissal, not on show.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // at most one interstitial per minute
                    if ((System.currentTimeMillis() - settings.getLastInterstitialTime()) > 60000) {
                        if (tab.getPosition() == 1) {

                            if (firstInterstitial != null && firstInterstitial.isReady()) {
                                firstInterstitial.show();
                            }
                        } else if (tab.getPosition() == 2) {

                            if (secondInterstitial != null && secondInterstitial.isReady()) {
                                secondInterstitial.show();
                            }
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

            });
            // Tabs exist only after this call, so setupTabIcons must run after it.
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();

            try {
                // The "fragment" extra picks the starting page; when it is absent it defaults to
                // 0, and values other than 0, 1 or 2 leave the pager on its first page.
                int numberView = getIntent().getIntExtra("fragment", 0);
                switch (numberView) {

                    case 0:
                        viewPager.setCurrentItem(0);
                        break;
                    case 1:
                        viewPager.setCurrentItem(1);
                        break;
                    case 2:
                        viewPager.setCurrentItem(2);
                        break;
                }

            } catch (Exception e) {
                Log.e("MainActivity", e.toString());
            }

            try {

                // Premium users never see the referral entry. For the rest, the first launch
                // records the install time and asks for a code, and later launches hide the entry
                // once a code was entered or the window has passed.
                if (CoinFormatter.isPremium()) {

                    hideReferralItem();
                } else {

                    // A stored zero means no install time was ever saved, which is how the first
                    // launch is detected.
                    if (accountPrefs.getLong("installFirstTime", 0) == 0) {
                        SharedPreferences.Editor editor = accountPrefs.edit();
                        editor.putLong("installFirstTime", System.currentTimeMillis());
                        editor.apply();
                        // Shown only once through this path, because installFirstTime is written
                        // just before and is non-zero on later launches.
                        showReferralCodeDialog();
                        // Ends onCreate here on first launch, so the update prompt and the
                        // notification fetch are skipped for this launch.
                        return;

                    } else if (accountPrefs.getBoolean("isReferralCode", false) ||
                            (System.currentTimeMillis() - accountPrefs.getLong("installFirstTime", 0)) >
                                    AppConfig.referralWindowDays * 24 * 60 * 60 * 1000) {

                        // Writing the flag makes later launches hide the entry through the flag
                        // alone. The window is in milliseconds; three days would give 3 × 24 × 60
                        // × 60 × 1000 = 259,200,000.
                        SharedPreferences.Editor editor = accountPrefs.edit();
                        editor.putBoolean("isReferralCode", true);
                        editor.apply();
                        hideReferralItem();
                    }
                }

            } catch (Exception e) {
                Log.e("MainActivity", e.toString());
            }

            if (settings.isUpdateRequired()) {

                // The flag is cleared before the dialog is built, so the prompt appears at most
                // once each time settings set it, even if the user leaves without answering.
                settings.setUpdateRequired(false);
                try {
                    PackageManager packageManager = getPackageManager();
                    // When the configured package is this app, the prompt depends on the installed
                    // version; otherwise it always shows and points the store to the configured
                    // package.
                    if (getPackageName().equals(settings.getUpdatePackageName())) {

                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                        // Prompts only for an older installed build: installed 12 against
                        // configured 15 shows the dialog, while 15 or higher shows nothing.
                        if (packageInfo.versionCode < settings.getUpdateVersionCode()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(settings.getUpdateTitle());
                            builder.setMessage(settings.getUpdateMessage());
                            builder.setCancelable(false);
                            builder.setPositiveButton(settings.getUpdatePositiveText(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    JSONObject json = new JSONObject();

                                    try {
                                        json.put("action", "onClickUpdateApp");
                                        AnalyticsLogger.log(MainActivity.this, "onClickUpdateApp", json);

                                    } catch (JSONException e) {
                                        Log.e("MainActivity", e.toString());
                                    }
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
                                    } catch (ActivityNotFoundException caught) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                                    }
                                    dialog.dismiss();
                                    // With force update on, either button closes the activity, so
                                    // the user cannot keep using it without going to the store.
                                    if (settings.isForceUpdate())
                                        finish();
                                }
                            });
                            // The dialog is not cancelable, so back or an outside touch cannot
                            // bypass these two buttons.
                            builder.setNegativeButton(settings.getUpdateNegativeText(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    if (settings.isForceUpdate())
                                        finish();

                                }
                            });
                            dialog = builder.create();
                            dialog.show();
                        }

                    } else {
                        // This branch promotes a different package, so no version comparison is
                        // made and the store links use the configured package name.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(settings.getUpdateTitle());
                        builder.setMessage(settings.getUpdateMessage());
                        builder.setCancelable(false);
                        builder.setPositiveButton(settings.getUpdatePositiveText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                JSONObject json = new JSONObject();

                                try {
                                    json.put("action", "onClickUpdateApp");
                                    AnalyticsLogger.log(MainActivity.this, "onClickUpdateApp", json);

                                } catch (JSONException e) {
                                    Log.e("MainActivity", e.toString());
                                }
                                // Same market-then-web fallback as above, using the configured
                                // package instead of this app's.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + settings.getUpdatePackageName())));
                                } catch (ActivityNotFoundException caught) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + settings.getUpdatePackageName())));
                                }
                                dialog.dismiss();
                                if (settings.isForceUpdate())
                                    finish();
                            }
                        });
                        builder.setNegativeButton(settings.getUpdateNegativeText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (settings.isForceUpdate())
                                    finish();
                            }
                        });
                        dialog = builder.create();
                        dialog.show();
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", e.toString());
                }
            }
            // Started last, after the guards and the first-launch return, so it only runs on
            // launches that reach this point.
            new NotificationFetchTask().execute();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Creates a local InMobi interstitial with a fixed placement id and loads it; nothing keeps a
     * reference, and it shows itself from onAdLoadSucceeded. The other callbacks have empty
     * bodies.
     */
    public final void setupInMobiAd(){
        InMobiInterstitial inMobiInterstitial = new InMobiInterstitial(MainActivity.this, 1524122722208L, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                inMobiInterstitial.show();
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {

            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

            }
        });
        inMobiInterstitial.load();
    }
    /**
     * Creates the tab-1 interstitial and starts its first load so it can be ready by the first
     * eligible switch to tab 1.
     */
    public final void setupFirstInterstitial() {
        firstInterstitial = new MoPubInterstitial(this, AdUnitIds.firstInterstitialUnit);
        firstInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

                try {
                    // The throttle time is stamped on dismissal, so the one-minute gap counts from
                    // when the user closed the ad; the reload gets the next ad ready.
                    settings.setLastInterstitialTime(System.currentTimeMillis());
                    firstInterstitial.load();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        firstInterstitial.load();
    }

    /**
     * Mirror of setupFirstInterstitial for the tab-2 interstitial, sharing the same
     * last-interstitial time in settings.
     */
    public final void setupSecondInterstitial() {
        secondInterstitial = new MoPubInterstitial(this, AdUnitIds.secondInterstitialUnit);
        secondInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {

            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

                try {
                    // Writes the same settings timestamp as the first interstitial, so closing
                    // either ad blocks both for the next minute.
                    settings.setLastInterstitialTime(System.currentTimeMillis());
                    secondInterstitial.load();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        secondInterstitial.load();
    }

    /**
     * A dialog still showing when the activity is destroyed is dismissed first, so its window does
     * not outlive the activity.
     */
    @Override
    public void onDestroy() {
        try {

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", e.toString());
        }
        super.onDestroy();
    }

    /**
     * Builds the referral input dialog. The OK listener given to the builder does nothing, because
     * the button's real click handler is set after show(). Without a network connection that
     * handler does nothing and the dialog stays open.
     */
    public final void showReferralCodeDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_referral_code, null);
        final EditText referralCodeEdit = (EditText) dialogView.findViewById(R.id.referralCodeEdit);
        alertBuilder.setTitle(getString(R.string.mess_dialog_input_referral_code));
        alertBuilder.setView(dialogView);

        // Placeholder listener; the builder needs one to create the OK button, and the button's
        // handler is replaced below.
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        dialog = alertBuilder.create();
        dialog.show();
        // replaces the default handler so the dialog stays open when the code is empty
        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the click is ignored without any message, and the dialog
                // stays open.
                if (NetworkChecker.isConnected(MainActivity.this)) {
                    if (!referralCodeEdit.getText().toString().trim().isEmpty()) {
                        // The progress dialog goes into its own field, so ReferralCodeTask can
                        // dismiss it when the reply arrives.
                        progressDialog = ProgressDialog.show(MainActivity.this, "Send Referral Code", "Sending...");
                        new ReferralCodeTask().execute(referralCodeEdit.getText().toString().trim());
                        // Refers to the activity's dialog field, which holds this referral dialog
                        // because it was stored just before show().
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), "Referral Code is empty!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }

    /**
     * Needs navigationView to be set, so it may only be called after onCreate has assigned it;
     * ReferralCodeTask calls it on the main thread.
     */
    public final void hideReferralItem() {
        navigationView.getMenu().findItem(R.id.nav_referral_code).setVisible(false);
    }

    /**
     * Returns true without inflating anything, so the toolbar shows no options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // Runs on every return to the screen, so a balance changed elsewhere is shown.
        balanceText.setText(accountPrefs.getString("balance", null) + " Coin");
        super.onResume();

        try {
            // A new NativeX session is requested on every resume, using the stored user id; any
            // exception is only logged.
            MonetizationManager.createSession(getApplicationContext(), settings.getNativeXAppId(), accountPrefs.getString("userId", null), sessionListener);
        } catch (Exception e) {
            Log.e("MainActivity", e.toString());

        }
    }

    /**
     * Any dialog in the field is dismissed when the activity stops, and it does not come back on
     * return.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("MainActivity", e.toString());
        }
    }

    /**
     * Dispatches drawer selections to screens, links or the share and rating actions, then always
     * closes the drawer and returns true so the item shows as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_referral_code:

                showReferralCodeDialog();
                break;
            case R.id.nav_invite_friend:
                startActivity(new Intent(this, InviteFriendsActivity.class));
                break;
            case R.id.nav_share_link:
                startActivity(new Intent(this, ShareLinkActivity.class));
                break;
            case R.id.nav_share_facebook:
                // The configured message carries a "#referal_code#" marker that is replaced with
                // the user's stored referral code before sharing.
                String shareText = settings.getShareMessage().replace("#referal_code#", accountPrefs.getString("referralCode", null));
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentTitle(settings.getShareTitle());
                builder.setContentDescription(shareText);
                // The same text is used as description and quote, and the feed-mode share dialog
                // reports back through callbackManager.
                builder.setQuote(shareText);
                builder.setContentUrl(Uri.parse(settings.getShareFeedUrl()));
                shareDialog.show(builder.build(), ShareDialog.Mode.FEED);
                break;
            case R.id.nav_website:

                try {
                    // The website URL is the host_name resource followed by the device language
                    // code, for example the host plus "en" on an English device.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.host_name)
                                    + Locale.getDefault().getLanguage())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.nav_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.nav_notification:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.nav_support:

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.host_support))));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.nav_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));

                break;
            case R.id.nav_rating_app:
                // The rating click is logged to analytics before the store is opened, so the event
                // is recorded even if both store intents fail.
                JSONObject json = new JSONObject();

                try {
                    json.put("action", "RatingApp");
                    AnalyticsLogger.log(MainActivity.this, "RatingApp", json);

                } catch (JSONException e) {

                    Log.e("MainActivity", e.toString());
                }

                Uri uri = Uri.parse("market://details?id=" + getPackageName());

                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // The store app is tried first; the web store page is the fallback when no app
                // handles the market scheme.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                break;

        }

        // Runs for every handled item, including unmatched ids, so the drawer always closes after
        // a selection.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Assumes exactly the three tabs that setupViewPager creates; getTabAt would return null for a
     * missing position.
     */
    public final void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);

    }

    /**
     * Exit confirmation; it is not cancelable, "yes" finishes the activity and "no" only lets the
     * builder close the dialog.
     */
    public final void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getString(R.string.exit));
            builder.setMessage(getString(R.string.confirm_exit));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            Log.e("MainActivity", e.toString());
        }
    }

    /**
     * The add order fixes positions: 0 offers, 1 get more, 2 wallet. The tab interstitial logic
     * and the "fragment" extra rely on these positions.
     */
    public final void setupViewPager(ViewPager viewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new OffersFragment(), getString(R.string.str_title_offers));
        adapter.addFragment(new GetMoreFragment(), getString(R.string.str_title_get_more));
        adapter.addFragment(new WalletFragment(), getString(R.string.str_title_my_wallet));
        // With three pages, a limit of 3 keeps every fragment alive, so switching tabs never
        // recreates a page.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so one index
     * always refers to a matching pair.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> fragmentTitles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        /**
         * Pages must be added before the adapter is set on the pager; later additions would not be
         * counted until the pager is notified.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }
    }

    /**
     * Fetches notifications on a background thread and adds them to the store on the main thread.
     * The result is the notifications array on status "0", otherwise null.
     */
    public class NotificationFetchTask extends AsyncTask<Void, Void, JSONArray> {
        @Override
        public JSONArray doInBackground(Void... params) {

            // The API envelope is {request, function, session_id, parameters:{userExecute,
            // inputData}}; ReferralCodeTask builds the same shape with different data.
            JSONObject postData = new JSONObject();
            JSONObject parameters = new JSONObject();

            try {

                JSONObject getNotification = new JSONObject();
                JSONObject userExecute = new JSONObject();

                SharedPreferences sharedPreferences = getSharedPreferences("accountInfo", MODE_PRIVATE);

                getNotification.put("country", sharedPreferences.getString("country", null));
                getNotification.put("package_name", getBaseContext().getPackageName());

                userExecute.put("user_id", sharedPreferences.getString("userId", null));
                userExecute.put("country", sharedPreferences.getString("country", null));


                parameters.put("userExecute", userExecute);
                parameters.put("inputData", getNotification);


                postData.put("request", "api");
                postData.put("function", "User.getMessageNotification");
                postData.put("session_id", sharedPreferences.getString("sessionId", null));
                postData.put("parameters", parameters);

                if (AppConfig.debug) {
                    Log.d("MainActivity", "Json: " + postData);
                }
                // Elapsed time around the network call is logged to analytics as timeServer, in
                // milliseconds.
                long timeStart = System.currentTimeMillis();

                // ApiClient.send blocks, which is why this runs in doInBackground; a reply that is
                // not a JSON object throws and ends in the catch below.
                JSONObject jsonResult = new JSONObject(ApiClient.send(postData.toString()));

                Log.d("MainActivity", "result: " + jsonResult);
                JSONObject json = new JSONObject();

                json.put("action", "getMessageNotification");
                json.put("timeServer", System.currentTimeMillis() - timeStart);
                AnalyticsLogger.log(MainActivity.this, "getMessageNotification", json);

                // Status is compared as the strings "0" and "1"; any other status falls through to
                // the final return null.
                if (jsonResult.getString("status").equals("0")) {

                    return jsonResult.getJSONObject("data").getJSONArray("notifications");
                } else if (jsonResult.getString("status").equals("1")) {

                    // On an invalid session the first reply clears sessionActive, opens login and
                    // finishes; another task getting the same reply then only returns null.
                    if (jsonResult.getString("message").startsWith("SESSION_INVALID:")) {
                        if (AppConfig.sessionActive == true) {
                            AppConfig.sessionActive = false;
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            // The new-task flag is required because the login screen is started
                            // from the application context rather than from an activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(i);
                            MainActivity.this.finish();
                        }
                        return null;


                    } else {
                        return null;
                    }

                }

            } catch (Exception ex) {
                Log.e("MainActivity", ex.toString());
                return null;
            }


            return null;
        }


        /**
         * Runs on the main thread. A null result ends in the catch, so nothing is added; an
         * element missing a field stops the loop, but items added before it stay in the store.
         */
        @Override
        public void onPostExecute(JSONArray result) {

            try {

                for (int i = 0; i < result.length(); i++) {

                    NotificationItem notificationItem = new NotificationItem();
                    JSONObject notificationElement = result.getJSONObject(i);
                    notificationItem.setDate(notificationElement.getString("date"));
                    notificationItem.setContentHtml(notificationElement.getString("content_html"));
                    notificationItem.setTitle(notificationElement.getString("title"));
                    notificationItem.setMessageId(notificationElement.getString("message_id"));
                    notificationItem.setImportanceLevel(notificationElement.getInt("message_importance_level"));

                    notificationStore.add(notificationItem);
                }

            } catch (Exception e) {

                Log.e("MainActivity", e.toString());
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Submits a trimmed referral code and shows the server's reply in a dialog. The code is
     * lowercased, so "ABC" and "abc" are sent alike.
     */
    public class ReferralCodeTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        public JSONObject doInBackground(String... params) {
            JSONObject postData = new JSONObject();
            JSONObject parameters = new JSONObject();
            try {
                // Returns null before any network use when the offline check says so;
                // onPostExecute then shows its generic error message.
                if (CoinFormatter.isOffline()) {
                    return null;
                }
                JSONObject inputReferralCode = new JSONObject();
                inputReferralCode.put("referral_code", params[0].toLowerCase());
                inputReferralCode.put("package_name", getBaseContext().getPackageName());
                JSONObject userExecute = new JSONObject();

                SharedPreferences sharedPreferences = getSharedPreferences("accountInfo", MODE_PRIVATE);

                inputReferralCode.put("country", sharedPreferences.getString("country", null));
                userExecute.put("user_id", sharedPreferences.getString("userId", null));
                userExecute.put("country", sharedPreferences.getString("country", null));


                parameters.put("userExecute", userExecute);
                parameters.put("inputData", inputReferralCode);
                postData.put("request", "api");
                postData.put("function", "Account.InputReferralCode");
                postData.put("session_id", sharedPreferences.getString("sessionId", null));
                postData.put("parameters", parameters);


                long timeStart = System.currentTimeMillis();
                JSONObject JsonResult = new JSONObject(ApiClient.send(postData.toString()));

                JSONObject json = new JSONObject();

                json.put("action", "InputReferralCode");
                json.put("referralCode", params[0].toLowerCase());
                json.put("timeServer", System.currentTimeMillis() - timeStart);
                AnalyticsLogger.log(MainActivity.this, "InputReferralCode", json);
                // Only a status "1" reply with the SESSION_INVALID prefix and an active session is
                // turned into a login redirect; every other reply, including a repeat invalid
                // session, is returned for display.
                if (JsonResult.getString("status").equals("1")) {
                    if (JsonResult.getString("message").startsWith("SESSION_INVALID:")) {
                        if (AppConfig.sessionActive) {
                            AppConfig.sessionActive = false;
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(i);
                            MainActivity.this.finish();
                            return null;
                        }
                    }
                }
                return JsonResult;

            } catch (Exception e) {
                Log.e("MainActivity", e.toString());
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject result) {
            try {

                // Dismissed before building the result dialog, so the two never show at the same
                // time.
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.mess_set_referral_code_title));

                try {
                    // Success stores the new balance and the isReferralCode flag and hides the
                    // menu entry; the drawer shows the balance on its next refresh.
                    if (result.getString("status").equals("0")) {
                        SharedPreferences.Editor editor = accountPrefs.edit();
                        editor.putString("balance", result.getJSONObject("account").getString("balance"));
                        editor.putBoolean("isReferralCode", true);
                        editor.apply();
                        hideReferralItem();
                    } else if (result.getString("status").equals("1")) {

                        // Only this exact server text also marks the code as entered; other status
                        // "1" messages are just shown and the entry stays visible.
                        if (result.getString("message").equals("Error, you have already entered referral_code")) {
                            SharedPreferences.Editor editor = accountPrefs.edit();
                            editor.putBoolean("isReferralCode", true);
                            editor.apply();
                            hideReferralItem();
                        }
                    }
                    // The server's own message becomes the dialog text; a null result or missing
                    // field goes to the catch and shows the generic error instead.
                    builder.setMessage(result.getString("message"));
                } catch (Exception e) {
                    Log.e("MainActivity", e.toString());
                    builder.setMessage("Error connect server!");
                }

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogDataSend, int id) {

                        dialogDataSend.dismiss();

                    }
                });
                dialog = builder.create();
                dialog.show();
                super.onPostExecute(result);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks a VPN-check URL for a numeric score and shows a warning when it is high. Any failure
     * gives false, so no warning is shown.
     */
    public class VpnCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                // The query carries the stored IP and a contact value made of the stored user id
                // plus "@gmail.com"; both default to empty when absent.
                Request request = new Request.Builder()
                        .url(AppConfig.vpnCheckUrl + "?ip=" + accountPrefs.getString("ipUser", "")
                                + "&contact=" + accountPrefs.getString("userId", "") + "@gmail.com")
                        .build();
                Response response = client.newCall(request).execute();
                // The whole response body must be one number; any other text throws and the method
                // returns false.
                float res = Float.parseFloat(response.body().string());
                JSONObject json = new JSONObject();
                try {
                    json.put("result", "result: " + res);
                    AnalyticsLogger.log(MainActivity.this, "checkVpn", json);

                } catch (JSONException e) {

                    Log.e("MainActivity", e.toString());
                }
                // The comparison is strict, so 1.0 counts as VPN while exactly 0.99 does not.
                if (res > 0.99) {
                    return true;
                }
            } catch (Exception ex) {
                Log.e("MainActivity", ex.toString());

            }
            return false;
        }

        /**
         * Runs on the main thread, where the warning dialog can be shown; a false result does
         * nothing.
         */
        @Override
        public void onPostExecute(Boolean isVPN) {
            super.onPostExecute(isVPN);

            if (isVPN) {
                CoinFormatter.showVpnWarning(MainActivity.this);
            }
        }

    }
}
