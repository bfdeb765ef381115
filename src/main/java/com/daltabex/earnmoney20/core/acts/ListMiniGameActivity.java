/*
 * Lists the built-in mini games that the config enables and opens the one tapped, sometimes after
 * a full-screen ad. onCreate starts the banner, creates settings, begins loading an interstitial,
 * sets up the toolbar and the list, then adds one item per enabled game. A tap logs the game code,
 * stores the game's intent in act, and either starts it or shows the interstitial. The
 * interstitial's dismiss handler records the time, loads the next ad and starts the stored intent.
 */
package com.daltabex.earnmoney20.core.acts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.earnmoney20.core.game.math.FreakingMathActivity;
import com.daltabex.earnmoney20.core.game.mines.MinesweeperGame;
import com.daltabex.earnmoney20.core.game.zero.TwoZeroActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.daltabex.earnmoney20.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ConfigStore;
import unnamed.MiniGameAdapter;
import unnamed.AnalyticsLogger;
import unnamed.AdUnitIds;
import unnamed.MiniGameItem;

public class ListMiniGameActivity extends AppCompatActivity {

    public ListView listView;
    public List<MiniGameItem> games = new ArrayList<>();
    public MiniGameAdapter adapter;
    public Toolbar toolbar;
    /**
     * Intent of the most recently tapped game; the dismiss handler starts it after the ad closes,
     * so it must be set before show is called.
     */
    public Intent act;
    public ConfigStore settings;
    public MoPubView adView;
    public MoPubInterstitial interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_mini_game);
        initAdView();

        // Must exist before loadInterstitial and the enabled-game checks below, which both use it.
        settings = new ConfigStore(this);

        // Loading starts here, well before any tap, so an ad may already be ready when the first
        // game is chosen.
        loadInterstitial();

        toolbar = findViewById(R.id.toolbar);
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

        listView = findViewById(R.id.mini_game_list);
        adapter = new MiniGameAdapter(this, games);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item's tag is the game code; it feeds the analytics event and picks the
                // activity, and a code matching none of the three branches below is logged but
                // opens nothing.
                String code = games.get(position).getTag();
                try {
                    JSONObject object = new JSONObject();
                    object.put("game", code);
                    // A logging failure is printed and does not stop the game from opening.
                    AnalyticsLogger.log(getBaseContext(), "MiniGame", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An interstitial is shown at most once a minute; otherwise the game opens directly
                if (code.equals("freaking_math")) {
                    act = new Intent(getBaseContext(), FreakingMathActivity.class);

                    // getLastInterstitialTime holds the time the last interstitial was dismissed. If it is
                    // 1,000,000 ms, taps up to 1,060,000 ms open the game directly.
                    if (System.currentTimeMillis()-settings.getLastInterstitialTime()>60*1000) {
                        // If no ad has loaded yet, the game opens at once instead of waiting.
                        if (interstitial == null || !interstitial.isReady())
                            startActivity(act);
                        else
                            interstitial.show();
                    } else
                        startActivity(act);
                } else if (code.equals("2048")) {
                    act = new Intent(getBaseContext(), TwoZeroActivity.class);

                    if (System.currentTimeMillis()-settings.getLastInterstitialTime()>60*1000) {
                        if (interstitial == null || !interstitial.isReady())
                            startActivity(act);
                        else
                            interstitial.show();
                    }
                    else
                        startActivity(act);
                } else if (code.equals("minesweeper")) {
                    act = new Intent(getBaseContext(), MinesweeperGame.class);

                    if (System.currentTimeMillis()-settings.getLastInterstitialTime()>60*1000) {
                        if (interstitial == null || !interstitial.isReady())
                            startActivity(act);
                        else
                            interstitial.show();
                    }
                    else
                        startActivity(act);
                }
            }
        });

        // Items are added after the listener is set and in this fixed order; the click handler
        // reads the code from the item at the tapped position.
        if (settings.isFreakingMathEnabled())
            games.add(new MiniGameItem("freaking_math", R.drawable.freking_math, getString(R.string.message712), getString(R.string.message722)));
        if (settings.isGame2048Enabled())
            games.add(new MiniGameItem("2048", R.drawable.game_2048, getString(R.string.message713), getString(R.string.message722)));
        if (settings.isMinesweeperEnabled())
            games.add(new MiniGameItem("minesweeper", R.drawable.game_mines_two, getString(R.string.message766), getString(R.string.message722)));
        // One refresh after all additions shows the enabled games; with none enabled the list
        // stays empty.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Exceptions while releasing the ads are printed and not rethrown.
        try {
            adView.destroy();
            interstitial.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initAdView(){
        adView = findViewById(R.id.banner_ad_view);
        adView.setAdUnitId(AdUnitIds.listBannerId);
        adView.loadAd();
    }

    public final void loadInterstitial(){
        // One interstitial is reused; each dismissal calls load again for the next tap.
        interstitial = new MoPubInterstitial(this, AdUnitIds.interstitialId);
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override public void onInterstitialClicked(MoPubInterstitial interstitial) {}

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                try {
                    // Recording the dismiss time here starts the one-minute window checked in the
                    // click handler.
                    settings.setLastInterstitialTime(System.currentTimeMillis());
                    ListMiniGameActivity.this.interstitial.load();
                    // Opens the game chosen before the ad, using the intent saved in act.
                    startActivity(act);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onInterstitialFailed(MoPubInterstitial interstitial,
                                                       MoPubErrorCode errorCode) {}
            @Override public void onInterstitialLoaded(MoPubInterstitial interstitial) {}
            @Override public void onInterstitialShown(MoPubInterstitial interstitial) {}
        });
        // First load; later loads happen after each dismissal.
        interstitial.load();
    }
}
