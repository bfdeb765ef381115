/*
 * Builds the list of earning options, shows them in a ListView, and sends each tap to an activity,
 * an offer wall or a rewarded video. onCreate sets up the ad and offer SDKs and fills `offers`.
 * Some entries depend on config flags and some on a random draw against a configured chance.
 * onCreateView runs afterwards: it binds the adapter to that list and loads the banner and the
 * interstitial. A rewarded video that opens (AdColony) or finishes (Vungle) starts
 * RewardRequestTask, which posts an addMoreCoin request off the UI thread, then shows the credited
 * coins and stores the new balance.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.daltabex.earnmoney20.R;

import com.daltabex.earnmoney20.core.acts.CpaleadActivity;
import com.daltabex.earnmoney20.core.acts.DailyLoginActivity;
import com.daltabex.earnmoney20.core.acts.InstalActivity;
import com.daltabex.earnmoney20.core.acts.ListGameActivity;
import com.daltabex.earnmoney20.core.acts.ListMiniGameActivity;
import com.daltabex.earnmoney20.core.acts.OfferwallAnnecyActivity;
import com.daltabex.earnmoney20.core.acts.VisitWebsiteAcitivity;
import com.daltabex.earnmoney20.more.egg.ClickEggActivity;
import com.daltabex.earnmoney20.more.lucky.LuckWheelActivity;
import com.facebook.CallbackManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEvent;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.trialpay.android.Trialpay;
import com.trialpay.android.TrialpayEvent;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.adxmi.android.os.OffersBrowserConfig;
import net.adxmi.android.os.OffersManager;
import net.adxmi.android.os.OffersWallDialogListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMoreFragment extends Fragment {

    /**
     * Filled once in onCreate before the view exists; the adapter and the click handler both index
     * this list by position, so the order of the adds below is the order on screen.
     */
    public List<MiniGameItem> offers = new ArrayList<MiniGameItem>();
    public MiniGameAdapter adapter;
    public ListView listView;

    public TrialpayEvent trialpayEvent;
    public SharedPreferences configPrefs;
    public SharedPreferences accountPrefs;
    public ConfigStore appConfig;
    public CallbackManager callbackManager;

    /**
     * Destination shared between the click handler, which sets it, and the interstitial dismiss
     * listener, which launches it after the ad closes.
     */
    public Intent pendingIntent;
    /**
     * Null until the rewarded-ad listener reports a fill; the click handler and onResume both
     * treat null or expired as "no ad ready".
     */
    public RewardedAd rewardedAd;

    public Offerwall offerwall;
    public Analytics analytics;

    public MoPubView bannerView;
    public MoPubInterstitial interstitial;

    public RewardListener rewardListener;

    /**
     * Takes one list of three strings: work type, coin amount as a decimal string, and transaction
     * type. For example, the AdColony path passes ["AdColony_video_reward", "50",
     * "REWARD_VIDEO_ADCOLONY"] when the configured reward is 50.
     */
    public class RewardRequestTask extends AsyncTask<List<String>,Void,JSONObject>
    {
        /**
         * Returns the parsed server reply, a locally built object with status "vpn" when a VPN is
         * detected, or null when anything throws (bad amount, network failure, unparsable reply).
         */
        @Override
        public JSONObject doInBackground(List<String>... params) {

            JSONObject result  = new JSONObject();
            JSONObject param = new JSONObject();

            try {

                // Checked before any request is built, so nothing is sent to the server while a
                // VPN is active.
                if(CoinFormatter.isVpnActive())
                    return new JSONObject("{\"status\":\"vpn\"}");

                JSONObject inputData = new JSONObject();
                JSONObject userExecute = new JSONObject();

                // A missing user id or country is stored as a null value rather than throwing
                // here.
                userExecute.put("user_id", accountPrefs.getString("userId", null));
                userExecute.put("country", accountPrefs.getString("country", null));
                param.put("userExecute", userExecute);
                inputData.put("country", accountPrefs.getString("country", null));
                // Integer.valueOf throws NumberFormatException on a non-numeric amount; the catch
                // below turns that into a null result.
                inputData.put("add_coin", Integer.valueOf(params[0].get(1)));
                inputData.put("work_type",params[0].get(0)); // play video - tag
                inputData.put("package_name", GetMoreFragment.this.requireContext().getPackageName());
                // The third list element is written both as trans_type and as data.
                inputData.put("trans_type",params[0].get(2)); // play video - tag
                inputData.put("data",params[0].get(2)); // play video - tag
                inputData.put("package_name", GetMoreFragment.this.requireContext().getPackageName());

                param.put("inputData", inputData);

                // Envelope sent to the API: request type, function name, session id and the nested
                // parameters object holding userExecute and inputData.
                result.put("request", "api");
                result.put("function", "User.addMoreCoin");
                result.put("session_id", accountPrefs.getString("sessionId", null));
                result.put("parameters", param);

                // Saved to the static field before sending, so the last request text is kept even
                // when the send below fails.
                AppConfig.lastRequest = result.toString();

                // startMillis is taken before the send, and the elapsed time is read after the
                // reply is parsed, so timeServer includes both the round trip and JSON parsing.
                long startMillis = System.currentTimeMillis();
                JSONObject reply = new JSONObject(ApiClient.send(result.toString()));
                JSONObject extra = new JSONObject();

                extra.put("action", "addMoreCoin");
                extra.put("work_type", params[0].get(0));
                extra.put("timeServer", System.currentTimeMillis()-startMillis);

                // Logs through the static StartupHelper context rather than the fragment's
                // context, so it does not depend on the fragment still being attached.
                AnalyticsLogger.log(StartupHelper.context, "addMoreCoin", extra);

                return reply;
            }
            catch (Exception ex)
            {
                Log.e("GetMoreFragment", ex.toString());
            }
            return null;
        }

        /**
         * Runs on the UI thread with whatever doInBackground returned; every branch is wrapped so
         * a malformed reply only logs.
         */
        @Override
        public void onPostExecute(JSONObject result) {

            try
            {
                if (result != null) {
                    // A reply without a "status" key throws JSONException here and is only logged,
                    // so the user sees nothing.
                    switch (result.getString("status")) {
                        case "vpn":
                            CoinFormatter.showVpnWarning(GetMoreFragment.this.getActivity());
                            return;

                        // The credited amount is the server's new balance minus the locally stored
                        // one. For example, server "1250" and stored "1200" format the message
                        // with 50. This must be computed before the editor below overwrites the
                        // stored balance. A missing stored balance makes Integer.valueOf throw, so
                        // neither the dialog nor the save happens.
                        case "0":
                            AlertDialog.Builder builder = new AlertDialog.Builder(GetMoreFragment.this.getActivity());
                            builder.setTitle(getString(R.string.congrat));
                            builder.setMessage(String.format(Locale.US, getString(R.string.congrat_message), Integer.valueOf(result.getJSONObject("account").getString("balance")) - Integer.valueOf(accountPrefs.getString("balance", null))));
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            SharedPreferences.Editor editor = accountPrefs.edit();
                            editor.putString("balance", result.getJSONObject("account").getString("balance"));
                            editor.apply();
                            break;

                        default:
                            // Only a status "1" whose message starts with SESSION_INVALID:
                            // triggers a session refresh; any other non-zero status shows the
                            // server message as-is.
                            if(result.getString("status").equals("1") && result.getString("message").startsWith("SESSION_INVALID:"))
                            {
                                // The static flag is cleared before the task starts, so several
                                // failing replies arriving together start at most one
                                // SessionRefreshTask until the flag is set again.
                                if(AppConfig.canRefreshSession)
                                {
                                    AppConfig.canRefreshSession = false;
                                    new SessionRefreshTask(GetMoreFragment.this.requireContext()).execute();
                                }
                            }
                            else
                            {
                                builder = new AlertDialog.Builder(GetMoreFragment.this.getActivity());
                                builder.setTitle(getString(R.string.notification));
                                builder.setMessage(result.getString("message"));
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                alert = builder.create();
                                alert.show();
                            }
                            break;
                    }
                } else {
                    // A null result covers every failure in doInBackground, so all of them show
                    // the same connection-error toast.
                    Toast.makeText(GetMoreFragment.this.getActivity(), getString(R.string.error_connect_server), Toast.LENGTH_LONG).show();
                }

            }
            catch (Exception ex)
            {
                Log.e("GetMoreFragment", ex.toString());
            }
            super.onPostExecute(result);
        }

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Both ad objects are created in onCreateView; the exception is caught so view teardown
        // carries on.
        try {
            bannerView.destroy();
            interstitial.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-requests a rewarded ad each time the fragment resumes without a valid one, so the
        // video entry is usually ready by the time it is tapped.
        if (rewardedAd == null || rewardedAd.isExpired()) {
            AdRequester.request(appConfig.getAdcolonyZoneId(), rewardListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called from every onCreateView, so each new view gets a fresh interstitial bound to the
     * current activity and ad unit.
     */
    public final void loadInterstitial() {
        interstitial = new MoPubInterstitial(getActivity(), AdUnitIds.interstitialUnitId);
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            // The dismiss time is saved first because the click handler uses it for the 60-second
            // throttle. The ad is then reloaded so the next show finds it ready. The deferred
            // destination is launched last, and only while the fragment is still attached to an
            // activity.
            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                try {
                    appConfig.setLastInterstitialTime(System.currentTimeMillis());
                    GetMoreFragment.this.interstitial.load();

                    if (getActivity() != null) {
                        getActivity().startActivity(pendingIntent);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Loading starts right away; isReady in the click handler reports whether this load has
        // finished.
        interstitial.load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Config and both preference files are set up first because the listeners and SDK setup
        // below read them.
        appConfig = new ConfigStore(requireContext());

        accountPrefs = getActivity().getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        configPrefs = getActivity().getSharedPreferences("configApp", Context.MODE_PRIVATE);
        //Handle Adnetwork Callback
        rewardListener = new RewardListener() {
            @Override
            public void onRequestFilled(RewardedAd rewardedAd) {
                GetMoreFragment.this.rewardedAd = rewardedAd;
                Log.d("GetMoreFragment", "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdError error) {
                Log.d("GetMoreFragment", "onRequestNotFilled");
            }

            // The coin request is sent when the video opens, not when it completes, using the
            // configured AdColony reward as the amount.
            @Override
            public void onOpened(RewardedAd rewardedAd) {
                try {
                    List<String> data = new ArrayList<>();
                    data.add("AdColony_video_reward");
                    data.add(String.valueOf(appConfig.getAdcolonyReward()));
                    data.add("REWARD_VIDEO_ADCOLONY");
                    new RewardRequestTask().execute(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.d("GetMoreFragment", "onOpened");
            }

            @Override
            public void onExpiring(RewardedAd rewardedAd) {
                // Passes this same listener so the replacement ad is stored through
                // onRequestFilled like the first one.
                AdRequester.request(appConfig.getAdcolonyZoneId(), this);
                Log.d("GetMoreFragment", "onExpiring");
            }
        };
        // Initialize the SDK with your App ID
        VungleSettings settings = new VungleSettings.Builder().setMinimumSpaceForAd(20 * 1048576).setMinimumSpaceForInit(21 * 1048576).build();

        // On success only one placement is loaded; playback happens later in the click handler
        // after canPlayAd confirms that placement is ready.
        Vungle.init(AppConfig.vungleAppId, getActivity().getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                // Initialization has succeeded and the SDK is ready to load an ad or has already cached one
                Vungle.loadAd(AppConfig.vunglePlacementId, new LoadAdCallback() {
                    @Override
                    public void onAdLoad(String id) {
                        Log.e("onAdLoad", "onAdLoad " + id);

                    }

                    @Override
                    public void onError(String id, VungleException e) {
                        Log.e("onError", "onError " + e.getLocalizedMessage());
                    }
                });
            }

            @Override
            public void onError(VungleException exception) {
                // Initialization error
                Log.e("throwable", "InitCallback - onError: " + exception.getLocalizedMessage());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                // Callback to notify when an ad becomes available for the auto-cached placement
            }
        }, settings);

        Trialpay.setVerbosity(true);
        // The Trialpay app is set up with the config key and the user id as sid before the event
        // is created, so the event fired on tap carries that user.
        Trialpay.initApp(getActivity(), appConfig.getTrialpayAppKey());
        Trialpay.setSid(accountPrefs.getString("userId", null));
        trialpayEvent = Trialpay.createEvent("OfferWall");

        Trialpay.EventListener eventListener = new Trialpay.EventListener()
        {
            // Always returns true, so the offer flow opens every time the event fires.
            public boolean shouldOpen(TrialpayEvent event)
            {
                return true;
            }

            public void openFlow(TrialpayEvent event, String flowURL)
            {
            }

            // Shows the configured Trialpay message when the flow closes; setCancelable(false)
            // means only OK dismisses it.
            public void onClosed(TrialpayEvent event)
            {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GetMoreFragment.this.getActivity());
                    builder.setTitle(getString(R.string.notification));
                    builder.setMessage(appConfig.getTrialpayMessage());
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                catch (Exception ex)
                {
                    Log.e("GetMoreFragment", ex.toString());
                }

            }

            public void onUnavailable(TrialpayEvent event)
            {
            }
        };

        Trialpay.setEventListener(eventListener);

        // Entries are added in a fixed order; fan page and daily login appear only when enabled,
        // while the list_game and mini_game entries are always added.
        if(appConfig.isFanpageEnabled())
        {
            MiniGameItem miniGameItem = new MiniGameItem("fanpageFacebook", R.drawable.gallery_multitouch_mouse_icon, getString(R.string.earn_follow_free), getString(R.string.too_fb_desc));
            offers.add(miniGameItem);
        }
        if(appConfig.isDailyLoginEnabled()) {
            MiniGameItem miniGameItem = new MiniGameItem("daily_login", R.drawable.ic_daily_login, getString(R.string.bullet_7), getString(R.string.bullet_7_desc));
            offers.add(miniGameItem);
        }
        MiniGameItem miniGameItem = new MiniGameItem("list_game", R.drawable.owem_function, getString(R.string.bullet_11), getString(R.string.bullet_11_desc));
        offers.add(miniGameItem);
        MiniGameItem miniGamesItem = new MiniGameItem("mini_game", R.drawable.owem_function, getString(R.string.bullet_4), getString(R.string.bullet_4_desc));
        offers.add(miniGamesItem);

        if(appConfig.isAdcolonyEnabled())
        {
            MiniGameItem adcolonyItem = new MiniGameItem("adcolony", R.drawable.ic_baseline_videocam_24, getString(R.string.watch_video), getString(R.string.watch_video_desc));
            offers.add(adcolonyItem);
        }

        if(appConfig.isVungleEnabled())
        {
            MiniGameItem vungleItem = new MiniGameItem("vungle", R.drawable.logo_vungle, getString(R.string.vungle), getString(R.string.vungle_desc));
            offers.add(vungleItem);
        }

        if(appConfig.isAnnecyEnabled())
        {
            offers.add(new MiniGameItem("annecy", R.drawable.annecy_logo, getString(R.string.annecy_offer), getString(R.string.annecy_offer_desc)));
        }

        if(appConfig.isLuckyWheelEnabled())
        {
            // Mini games
            offers.add(new MiniGameItem("luckywheel", R.drawable.colour_chart, getString(R.string.lucky_wheel), getString(R.string.earn_up_coin)));
        }

        if(appConfig.isClickEggEnabled())
        {
            // Mini games
            offers.add(new MiniGameItem("clickegg", R.drawable.logo_clickegg, getString(R.string.click_egg), getString(R.string.earn_up_coin)));
        }

        if(appConfig.isTrialpayEnabled())
        {
            // nextInt(100) gives 0 to 99, so a chance of 30 shows the entry on about 30% of
            // fragment creations, 0 never shows it and 100 or more always does. Each provider
            // draws independently, once per onCreate, so the list can change whenever the fragment
            // is recreated.
            if(new Random().nextInt(100) < appConfig.getTrialpayChance()) {

                MiniGameItem trialpay = new MiniGameItem("trialpay", R.drawable.logo_trial_pay, getString(R.string.bullet_8), getString(R.string.bullet_8_desc));
                offers.add(trialpay);
            }
        }

        if(AppConfig.adxmiEnabled)
        {
            if(new Random().nextInt(100) < AppConfig.adxmiChance) {

                MiniGameItem adxmi = new MiniGameItem("adxmi", R.drawable.ic_adxmi_logo, getString(R.string.install_to_earn), getString(R.string.local_games));
                offers.add(adxmi);
            }
        }

        if(appConfig.isNativeXEnabled())
        {
             if(new Random().nextInt(100) < appConfig.getNativeXChance()) {
                offers.add(new MiniGameItem("nativex", R.drawable.ic_native_x, getString(R.string.bullet_6), getString(R.string.ic_native_x_desc)));
            }
        }

        if(appConfig.isSupersonicEnabled())
        {
            if(new Random().nextInt(100) < appConfig.getSupersonicChance()) {
                offers.add(new MiniGameItem("supersonic", R.drawable.supersonic, getString(R.string.bullet_10), getString(R.string.supersonic_bullet_desc)));
            }
        }

        if(appConfig.isSuperRewardEnabled())
        {
            if(new Random().nextInt(100) < appConfig.getSuperRewardChance()) {
                offers.add(new MiniGameItem("superreward", R.drawable.ic_superreward_wall, getString(R.string.bullet_9), getString(R.string.bullet_9_desc)));
            }

        }

        if(AppConfig.cpaleadEnabled)
        {
            if(new Random().nextInt(100) < AppConfig.cpaleadChance) {

                MiniGameItem cpaleadOffer = new MiniGameItem("cpalead", R.drawable.ic_launcher_cpalead, getString(R.string.install_apps), getString(R.string.intall_desc));
                offers.add(cpaleadOffer);
            }
        }

        if (appConfig.isWebsiteEnabled()) {
            // Uses a color resource in the icon slot and a fixed English title; the description
            // comes from config.
            MiniGameItem website = new MiniGameItem("website", R.color.colorPrimaryDark, "Visit Website", appConfig.getWebsiteDescription());
            offers.add(website);
        }

        // One offer-wall listener is set for the life of the fragment; its close callback is what
        // shows the Supersonic message after the wall opened from the click handler.
        offerwall = OfferwallFactory.getInstance();
        OfferwallInitializer.getInstance().init(getActivity());
        offerwall.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallInitSuccess() {

            }

            @Override
            public void c() {

            }

            // Shows the configured Supersonic message after the wall closes; the dialog cannot be
            // cancelled by back or outside touch.
            @Override
            public void onOfferwallClosed() {

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GetMoreFragment.this.getActivity());
                    builder.setTitle(getString(R.string.notification));
                    builder.setMessage(appConfig.getSupersonicMessage());
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                catch (Exception ex)
                {
                    Log.e("GetMoreFragment", ex.toString());
                }

            }

            @Override
            public void a(Offer offer) {

            }

            @Override
            public boolean a(int amount, int total, boolean flag) {
                return false;
            }

            @Override
            public void d(Offer offer) {

            }

            @Override
            public void e(Offer offer) {

            }
        });

        // Client-side callbacks are turned off on the shared config object before the offer wall
        // is initialized with the app key and user id.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(false);
        offerwall.initOfferwall(getActivity(),appConfig.getSupersonicAppKey(),accountPrefs.getString("userId",null));
        // Used only by the superreward click branch, which passes it the activity, app key and
        // user id.
        analytics = new Analytics(getContext(), "daltabex.com.getmoneyapp");

        // Get Adxmi instance
        OffersManager offersManager = OffersManager.getInstance(getActivity());
        // Ties Adxmi offers to the same user id as the other networks and switches on server
        // callbacks; the browser settings below hide the points layout and set the title.
        offersManager.setCustomUserId(accountPrefs.getString("userId",null));
        offersManager.setUsingServerCallBack(true);

        OffersBrowserConfig.setPointsLayoutVisibility(false);
        // Custom Title
        OffersBrowserConfig.setBrowserTitleText(getString(R.string.notification));

    }

    /**
     * The passed view must contain R.id.adview; the ad unit id has to be set before loadAd is
     * called.
     */
    public final void loadBanner(View view) {
        bannerView = view.findViewById(R.id.adview);
        bannerView.setAdUnitId(AdUnitIds.bannerUnitId);

        bannerView.loadAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewLayout = inflater.inflate(R.layout.fragment_home_getmore, container, false);
        // Created here and used only in onActivityResult, so results that arrive before the view
        // exists would hit a null manager.
        callbackManager = CallbackManager.Factory.create();
        listView = viewLayout.findViewById(R.id.listView);

        loadInterstitial();
        loadBanner(viewLayout);

        // The adapter wraps the list built in onCreate; later changes to offers would need another
        // notifyDataSetChanged to appear.
        adapter = new MiniGameAdapter(requireContext(), offers);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Position maps straight into offers because the adapter was built on that same
                // list.
                final MiniGameItem item = offers.get(position);

                // With no connection the tap does nothing at all, not even a message.
                if(NetworkChecker.isConnected(GetMoreFragment.this.getActivity())) {

                    String tag = item.getTag();

                    if (tag.equals("daily_login")) {

                        Intent intent = new Intent(getActivity(), DailyLoginActivity.class);
                        startActivity(intent);

                    } else if (tag.equals("trialpay")) {

                        trialpayEvent.fire();

                    }  else if (tag.equals("adcolony")) {

                        // The counter key ends with the current day, month and year, so the count
                        // starts from zero each new day. The count goes up as soon as show is
                        // called, whether or not the video is watched.
                        DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
                        int countAdcolony = configPrefs.getInt("countAdcolony_" + dateFormat.format(new Date()), 0);

                        if (countAdcolony < appConfig.getAdcolonyDailyLimit()) {
                            if (rewardedAd != null && !rewardedAd.isExpired()) {
                                rewardedAd.show();

                                SharedPreferences.Editor editor = configPrefs.edit();
                                editor.putInt("countAdcolony_" + dateFormat.format(new Date()), countAdcolony + 1);
                                editor.apply();
                            } else {
                                // When no valid ad is cached, a new request is made and the user
                                // is asked to try later; nothing plays on this tap.
                                AdRequester.request(appConfig.getAdcolonyZoneId(), rewardListener);
                                Toast.makeText(GetMoreFragment.this.getActivity(), getString(R.string.no_video_tip), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The daily limit and the no-ad case share the same tip text, so the
                            // user cannot tell them apart.
                            Toast.makeText(GetMoreFragment.this.getActivity(), getString(R.string.no_video_tip), Toast.LENGTH_SHORT).show();
                        }

                    } else if (tag.equals("adxmi")) {

                        // The click is logged first; a JSON error skips only the log, and the
                        // offer wall still opens.
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("action", "onClickAdxmi");
                            AnalyticsLogger.log(GetMoreFragment.this.getActivity(), "onClickAdxmi", extra);
                        } catch (JSONException ex) {
                            Log.e("GetMoreFragment", ex.toString());
                        }

                        // Get Adxmi instance
                        OffersManager offersManager = OffersManager.getInstance(getActivity());

                        // When the Adxmi dialog closes, the static configured message is shown in
                        // a dialog that cannot be cancelled.
                        OffersWallDialogListener dialogListener = new OffersWallDialogListener() {
                            @Override
                            public void onDialogClose() {
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(GetMoreFragment.this.getActivity());
                                    builder.setTitle(getString(R.string.notification));
                                    builder.setMessage(AppConfig.adxmiMessage);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } catch (Exception ex) {
                                    Log.e("GetMoreFragment", ex.toString());
                                }
                            }

                        };
                        offersManager.showOffersWallDialog(GetMoreFragment.this.getActivity(), dialogListener);

                    } else if (tag.equals("nativex")) {

                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("action", "onClickNativeX");
                            AnalyticsLogger.log(GetMoreFragment.this.getActivity(), "onClickNativeX", extra);
                        } catch (JSONException ex) {
                            Log.e("GetMoreFragment", ex.toString());
                        }

                        // Every NativeX event is logged, but only DISMISSED shows the configured
                        // message.
                        OnAdEvent adEvent = new OnAdEvent() {
                            @Override
                            public void onEvent(AdEvent adEvent, String s) {
                                Log.d("GetMoreFragment", "NativeX: " + adEvent.name() + " :s: " + s);

                                if(adEvent == AdEvent.DISMISSED)
                                {
                                    try {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(GetMoreFragment.this.getActivity());
                                        builder.setTitle(getString(R.string.notification));
                                        builder.setMessage(appConfig.getNativeXMessage());
                                        builder.setCancelable(false);
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                    catch (Exception ex)
                                    {
                                        Log.e("GetMoreFragment", ex.toString());
                                    }
                                }
                            }
                        };
                        MonetizationManager.showReadyAd(GetMoreFragment.this.getActivity(), appConfig.getNativeXPlacement(), adEvent);

                    } else if (tag.equals("supersonic")) {

                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("action", "onClickSuperSonic");
                            AnalyticsLogger.log(GetMoreFragment.this.getActivity(), "onClickSuperSonic", extra);
                        } catch (JSONException ex) {
                            Log.e("GetMoreFragment", ex.toString());
                        }

                        // Only opens the wall; the message after closing comes from the listener
                        // set in onCreate.
                        offerwall.showOfferwall();

                    } else if (tag.equals("superreward")) {

                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("action", "onClickSuperReward");
                            AnalyticsLogger.log(GetMoreFragment.this.getActivity(), "onClickSuperReward", extra);
                        } catch (JSONException ex) {
                            Log.e("GetMoreFragment", ex.toString());
                        }

                        analytics.sendReward(GetMoreFragment.this.getActivity(), appConfig.getSuperRewardAppKey(), accountPrefs.getString("userId", null));

                    } else if (tag.equals("cpalead")) {

                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("action", "onClickCpalead");
                            AnalyticsLogger.log(GetMoreFragment.this.getActivity(), "onClickCpalead", extra);
                        } catch (JSONException ex) {
                            Log.e("GetMoreFragment", ex.toString());
                        }

                        // Opens the CPAlead screen after logging the click.
                        Intent intent = new Intent(getActivity(), CpaleadActivity.class);
                        startActivity(intent);

                    } else if(tag.equals(CoinFormatter.decodeText(""))){
                        
                        Intent intent = new Intent(requireContext(), InstalActivity.class);
                        startActivity(intent);
                        
                    } else if (tag.equals("website")) {
                        Intent intent = new Intent(getActivity(), VisitWebsiteAcitivity.class);
                        startActivity(intent);

                    } else if (tag.equals("facebook")) {
                        // This entry has no action here.

                    } else if (tag.equals("fanpageFacebook")) {
                        try {
                            PackageManager packageManager = GetMoreFragment.this.getActivity().getPackageManager();
                            Intent intent = CoinFormatter.buildFanpageIntent(packageManager,appConfig.getFanpageId());
                            startActivity(intent);
                        } catch (Exception ex) {
                            Log.e("GetMoreFragment", ex.toString());
                        }

                    }  else if (tag.equals("list_game")) {

                        // The destination is stored first because it may be launched later by the
                        // interstitial dismiss listener. An ad shows only if more than 60000 ms
                        // have passed since the last dismissal and one is ready. For example,
                        // dismissed 45 s ago launches directly; dismissed 90 s ago with an ad
                        // ready shows the ad, and the activity starts when it closes.
                        pendingIntent = new Intent(GetMoreFragment.this.getActivity(),ListGameActivity.class);
                        if (System.currentTimeMillis() - appConfig.getLastInterstitialTime() > 60000) {
                            if (interstitial != null && interstitial.isReady()) {
                                interstitial.show();
                            } else {
                                startActivity(pendingIntent);
                            }
                        } else {
                            startActivity(pendingIntent);
                        }


                    } else if (tag.equals("mini_game")) {
                        Intent intent = new Intent(requireContext(),ListMiniGameActivity.class);
                        startActivity(intent);

                    }else if (tag.equals("luckywheel")) {

                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("action", "luckywheel");
                            AnalyticsLogger.log(GetMoreFragment.this.getActivity(), "luckywheel", extra);
                        } catch (JSONException ex) {
                            Log.e("GetMoreFragment", ex.toString());
                        }

                        // Same interstitial throttle as list_game, but for the lucky wheel, after
                        // logging the click.
                        pendingIntent = new Intent(GetMoreFragment.this.getActivity(), LuckWheelActivity.class);
                        if (System.currentTimeMillis() - appConfig.getLastInterstitialTime() > 60000) {
                            if (interstitial != null && interstitial.isReady()) {
                                interstitial.show();
                            } else {
                                startActivity(pendingIntent);
                            }
                        } else {
                            startActivity(pendingIntent);
                        }

                    }else if (tag.equals("clickegg")) {

                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("action", "clickegg");
                            AnalyticsLogger.log(GetMoreFragment.this.getActivity(), "clickegg", extra);
                        } catch (JSONException ex) {
                            Log.e("GetMoreFragment", ex.toString());
                        }

                        // Same throttle again for the egg game; the last-dismissal time is only
                        // updated when an ad is dismissed, so a direct launch does not restart the
                        // 60-second window.
                        pendingIntent = new Intent(GetMoreFragment.this.getActivity(), ClickEggActivity.class);
                        if (System.currentTimeMillis() - appConfig.getLastInterstitialTime() > 60000) {
                            if (interstitial != null && interstitial.isReady()) {
                                interstitial.show();
                            } else {
                                startActivity(pendingIntent);
                            }
                        } else {
                            startActivity(pendingIntent);
                        }

                    }else if (tag.equals("annecy")) {

                        Intent intent = new Intent(requireContext(),OfferwallAnnecyActivity.class);
                        startActivity(intent);

                    } else if (tag.equals("vungle")) {

                        // Unlike AdColony, the Vungle count is read now but only raised in
                        // onAdEnd, and only for a completed view. The key there is built from the
                        // date when the ad ends.
                        DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
                        int countVungle = configPrefs.getInt("countVungle_" + dateFormat.format(new Date()), 0);

                        if (countVungle < appConfig.getVungleDailyLimit()) {
                            try {
                                // canPlayAd false, an exception from the SDK and the daily limit
                                // all lead to the same tip toast.
                                if (Vungle.canPlayAd(AppConfig.vunglePlacementId)) {
                                    Vungle.playAd(AppConfig.vunglePlacementId, null, new PlayAdCallback() {
                                        @Override
                                        public void onAdStart(String id) {

                                        }

                                        @Override
                                        public void onAdEnd(String id, boolean completed, boolean b2) {

                                            // The daily count is saved before the reward request,
                                            // so a completed view counts toward the limit even if
                                            // the server call fails.
                                            if (completed) {
                                                SharedPreferences.Editor editor = configPrefs.edit();
                                                editor.putInt("countVungle_" + dateFormat.format(new Date()), countVungle + 1);
                                                editor.apply();

                                                List<String> data = new ArrayList<>();
                                                data.add("Vungle_video_reward");
                                                data.add(String.valueOf(appConfig.getVungleReward()));
                                                data.add("REWARD_VIDEO_VUNGLE");
                                                // Sends the configured Vungle reward through the
                                                // same task as AdColony, with Vungle's own work and
                                                // transaction tags.
                                                new RewardRequestTask().execute(data);

                                            }
                                        }

                                        @Override
                                        public void onAdEnd(String id) {

                                        }

                                        @Override
                                        public void onAdClick(String id) {

                                        }

                                        @Override
                                        public void onAdRewarded(String id) {

                                        }

                                        @Override
                                        public void onAdLeftApplication(String id) {

                                        }

                                        @Override
                                        public void onError(String id, VungleException exception) {

                                        }

                                    });
                                } else {
                                    Toast.makeText(GetMoreFragment.this.getActivity(), getString(R.string.no_video_tip), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(GetMoreFragment.this.getActivity(), getString(R.string.no_video_tip), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(GetMoreFragment.this.getActivity(), getString(R.string.no_video_tip), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }

        });
        return viewLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook callback manager receives the result first, before the result bundle is
        // read here.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Both the intent and its extras may be null; each step guards for that, so a result
        // without Facebook result args skips straight to super.
        Bundle bundle = data != null ? data.getExtras() : null;
        Bundle resultArgs = bundle != null ? bundle.getBundle("com.facebook.platform.protocol.RESULT_ARGS") : null;

        if(resultArgs!= null)
        {
            boolean isLiked = resultArgs.getBoolean("object_is_liked");
            int didComplete = resultArgs.getInt("didComplete");
            int like_count = resultArgs.getInt("like_count");
            String like_count_string = resultArgs.getString("like_count_string");
            String social_sentence = resultArgs.getString("social_sentence");
            String completionGesture = resultArgs.getString("completionGesture");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
