/*
 * Shows a prize wheel whose slice labels come from a comma-separated config string; a tap spins it
 * only once the configured number of hours has passed since the stored "timeLucky" time, and
 * otherwise a not-ready dialog appears. When the wheel stops, the landed label is parsed as a coin
 * amount and sent to the server by a background task. That task reports the reward as the new
 * server balance minus the cached one, then caches the new balance. The same stored time drives
 * both the spin gate and the on-screen countdown, which restarts after each landing.
 */
package com.daltabex.earnmoney20.more.lucky;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.earnmoney20.widget.wheel.LuckyWheel;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.daltabex.earnmoney20.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ConfigStore;
import unnamed.AppConfig;
import unnamed.AnalyticsLogger;
import unnamed.SessionRefreshTask;
import unnamed.AdUnitIds;
import unnamed.CoinFormatter;
import unnamed.WheelTargetListener;
import unnamed.WheelPrize;

public class LuckWheelActivity extends AppCompatActivity {

    private final String TAG = LuckWheelActivity.class.getSimpleName();
    private ConfigStore config;
    private SharedPreferences prefs;
    /**
     * Filled by setupWheel; its size bounds the random spin target, and it always holds at least
     * one entry because split returns at least one element.
     */
    private List<WheelPrize> prizes;
    private TextView timerText;

    private com.daltabex.earnmoney20.widget.wheel.LuckyWheel wheel;
    private ProgressDialog progressDialog;

    private MoPubView adView;
    /**
     * Only assigned when the countdown has time left; cancelled in onDestroy so it stops writing
     * to the text view after the screen is gone.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_wheel);
        // Needs only the content view set just above, so it can run before the config and
        // preferences exist.
        loadAd();
        config = new ConfigStore(LuckWheelActivity.this);
        prefs = getSharedPreferences("lucky_wheel", MODE_PRIVATE);

        timerText = (TextView) findViewById(R.id.textTimer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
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

        // The wheel must be found before setupWheel, which adds the slices and the landing
        // listener to it.
        wheel = (LuckyWheel) findViewById(R.id.wheel);
        wheel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spinWheel();
            }
        });
        setupWheel();

        // Runs last because it reads both prefs and config, which are created earlier in this
        // method.
        startCountdown();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    private void loadAd() {
        adView = (MoPubView) findViewById(R.id.mopubBanner);

        adView.setAdUnitId(AdUnitIds.bannerAdUnitId);

        // This is used to determine whether the ad was loaded successfully or not
        adView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                Log.e("FFF", "onBannerLoaded");
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                Log.e("FFF", "onBannerFailed " + moPubErrorCode.getIntCode());
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {

            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {

            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {

            }

        });


        adView.loadAd();


    }

    private void setupWheel() {
        prizes = new ArrayList<>();
        // Each piece becomes one slice label and is later parsed as an integer on landing, so a
        // non-numeric label ends in the logged exception at the landing handler and no reward
        // request.
        String[] splits = config.getWheelPrizes().split(",");

        for (int i = 0; i < splits.length; i++) {
            int color = Color.parseColor("#ffffff");
            // Slice colours are chosen by position, and the index sets are disjoint. For example,
            // index 11 becomes light red and index 6 green, while any index above 15 keeps the
            // white default.
            if (i == 0 || i == 2 || i == 5 || i == 8 || i == 10 || i == 13) {
                color = Color.parseColor("#ebd80f");  //yellow
            }

            if (i == 1 || i == 7) {
                color = Color.parseColor("#0067d3");  //blue
            }

            if (i == 4) {
                color = Color.parseColor("#8f1607");  //red
            }

            if (i == 14) {
                color = Color.parseColor("#6d0aa2");  //purple
            }

            if (i == 11) {
                color = Color.parseColor("#ec4a3e");  //lt red
            }

            if (i == 3 || i == 6 || i == 9 || i == 12 || i == 15) {
                color = Color.parseColor("#429900");  //green
            }



            prizes.add(new WheelPrize(color,
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.wheel_item),
                    splits[i]));
        }

        wheel.addWheelItems(prizes);


        //on target
        wheel.setLuckyWheelReachTheTarget(new WheelTargetListener() {
            @Override
            public void onTargetReached(WheelPrize prize) {
                try {
                    LuckyWheel wheel = LuckWheelActivity.this.wheel;
                    // Re-enables the wheel that spinWheel disabled before rotating, so it cannot
                    // be tapped mid-spin.
                    wheel.setEnabled(true);

                    // A slice labelled "50" sends 50 as the coin amount.
                    int amount = Integer.parseInt(prize.getText());
                    // The dialog is shown before the task starts; the task's onPostExecute
                    // dismisses it.
                    progressDialog = ProgressDialog.show(LuckWheelActivity.this, getString(R.string.app_name) , "Please wait ...");
                    new CoinsTask().execute(amount);
                    // Rebuilds the countdown from the spin time saved when the spin began, so the
                    // text switches from ready to the remaining wait.
                    startCountdown();


                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });


    }

    private void spinWheel() {
        // A default of 0 means no spin was ever recorded, so the difference is huge and the first
        // spin is allowed.
        long time_pref = prefs.getLong("timeLucky",0);

        long timeCurrent = System.currentTimeMillis();

        long timediff_minus = timeCurrent - time_pref;
        // With 24 hours configured, the gate is 86,400,000 ms, and a spin is allowed only when
        // strictly more time than that has passed.
        if (((3600*1000) * config.getWheelHours()) < timediff_minus){
            wheel.setEnabled(false);
            // Gives a target from 1 to the slice count inclusive.
            int ran = new Random().nextInt(prizes.size()) + 1;
            wheel.rotateTo(ran);

            // The time is saved as the spin starts, before any reward is granted, so leaving
            // during the spin still uses up the slot.
            time_pref = timeCurrent;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("timeLucky",time_pref);
            editor.apply();

        }else{

            showNotReadyDialog();
        }

    }

    private void showNotReadyDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(LuckWheelActivity.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.wheel_not_ready_title));
        builder.setMessage(getString(R.string.wheel_not_ready_message));
        builder.create().show();
    }

    private void startCountdown() {
        long time_pref = prefs.getLong("timeLucky",0);

        long timeCurrent = System.currentTimeMillis();

        // This is the same gate length that spinWheel uses, so the countdown ends when a spin
        // becomes possible.
        long timeStop = (60 * 60 * 1000) * config.getWheelHours();
        long timediff_minus = timeCurrent - time_pref;
        if (timediff_minus >= timeStop){
            timerText.setText(getString(R.string.wheel_ready));
        }else{
            // With a 24-hour gate and a last spin 1 hour ago, it counts down 23 hours and ticks
            // every second.
            timer = new CountDownTimer(timeStop - timediff_minus, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The values are whole hours, then leftover minutes and leftover seconds. For
                    // example, 3,725,000 ms formats as 1, 2 and 5.
                    String text = String.format(getString(R.string.wheel_countdown),
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    timerText.setText(text);
                }

                @Override
                public void onFinish() {
                    timerText.setText(getString(R.string.wheel_ready));
                }
            };
            timer.start();
        }



    }

    /**
     * Takes the coin amount and returns the server's parsed reply, a synthetic vpn status, or null
     * when building, sending or parsing failed.
     */
    public class CoinsTask extends AsyncTask<Integer, Void, JSONObject> {

        @Override
        public JSONObject doInBackground(Integer... add_coin) {
            JSONObject json = new JSONObject();
            JSONObject parameters = new JSONObject();

            SharedPreferences prefs = getSharedPreferences("accountInfo", MODE_PRIVATE);
            try {
                // Short-circuits with a local "vpn" status, so onPostExecute shows the warning and
                // no request is sent.
                if (CoinFormatter.isVpnActive()) {
                    return new JSONObject("{\"status\":\"vpn\"}");
                }

                JSONObject userExecute = new JSONObject();
                userExecute.put("user_id",prefs.getString("userId",null));
                userExecute.put("country",prefs.getString("country",null));
                JSONObject inputData = new JSONObject();
                inputData.put("country",prefs.getString("country",null));
                inputData.put("add_coin",add_coin[0]);
                inputData.put("package_name", getBaseContext().getPackageName());
                parameters.put("userExecute", userExecute);
                parameters.put("inputData", inputData);


                json.put("request", "api");
                json.put("function", "User.getCoinsByLuckyWheel");
                json.put("session_id",prefs.getString("sessionId",null));
                json.put("parameters", parameters);
                // Keeps the outgoing request text in a shared static field on AppConfig.
                AppConfig.lastRequest = json.toString();
                // The elapsed time covers the send call only and is reported below under the same
                // function name.
                Long startServer = System.currentTimeMillis();

                String debug = ApiClient.send(json.toString());

                // A reply that is not valid JSON throws here and is caught, so null is returned
                // and the user sees the connection-error toast.
                JSONObject jsonboj = new JSONObject(debug);

                JSONObject jsonTimeServer = new JSONObject();
                jsonTimeServer.put("action", "User.getCoinsByLuckyWheel");
                jsonTimeServer.put("timeServer", (System.currentTimeMillis() - startServer));

                AnalyticsLogger.log(LuckWheelActivity.this.getApplicationContext(),
                        "User.getCoinsByLuckyWheel", jsonTimeServer);

                return jsonboj;
            } catch (Exception error) {

                Log.e(TAG, error.toString());

                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject result) {
            try {
                SharedPreferences prefs = getSharedPreferences("accountInfo", MODE_PRIVATE);
                // Safe to dismiss because the landing handler creates this dialog before starting
                // the task.
                progressDialog.dismiss();

                if (result != null) {
                    // A reply without a "status" key throws here and lands in the catch below,
                    // which only logs; no dialog or toast is shown.
                    if (result.getString("status").equals("vpn")) {
                        CoinFormatter.showVpnWarning(LuckWheelActivity.this);
                        return;
                    } else if(result.getString("status").equals("0")){
                        AlertDialog alertDialog = new AlertDialog.Builder(LuckWheelActivity.this).create();
                        alertDialog.setTitle(getString(R.string.reward_title));
                        // The reward is the server balance minus the cached balance: 1250 from the
                        // server and "1200" cached gives 50. If no balance is cached, parsing
                        // throws, so no dialog appears and the cache is not updated.
                        int adscoin = Integer.valueOf(result.getJSONObject("account").getString("balance")) - Integer.valueOf(prefs.getString("balance", null));
                        String ads_coin = (String.format(Locale.US, getString(R.string.reward_message), adscoin));

                        alertDialog.setMessage(ads_coin);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();

                                    }
                                });
                        alertDialog.show();


                        // Caching the new balance makes the next reward's difference relative to
                        // this one.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("balance", result.getJSONObject("account").getString("balance"));
                        editor.apply();
                    }else if (result.getString("status").equals("1") && result.getString("message").startsWith("SESSION_INVALID:")) {
                        // The flag is cleared before the refresh starts, so later invalid-session
                        // replies do not start a second refresh until something sets it again.
                        // Nothing is shown to the user and the reward request is not retried.
                        if (AppConfig.canRefreshSession) {

                            AppConfig.canRefreshSession = false;
                            SessionRefreshTask sessionRefresh = new SessionRefreshTask(LuckWheelActivity.this.getApplicationContext());
                            sessionRefresh.execute();
                        }
                    }else  {
                        // Any other status shows the server's own message text.
                        AlertDialog alertDialog = new AlertDialog.Builder(LuckWheelActivity.this).create();
                        alertDialog.setTitle(getString(R.string.reward_title));


                        alertDialog.setMessage(result.getString("message"));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();

                                    }
                                });
                        alertDialog.show();
                    }

                } else {
                    // Null comes only from an exception in doInBackground.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_connect_server), Toast.LENGTH_LONG).show();
                }

            } catch (Exception error) {
                Log.e(TAG, error.toString());
            }

            super.onPostExecute(result);
        }
    }
}
