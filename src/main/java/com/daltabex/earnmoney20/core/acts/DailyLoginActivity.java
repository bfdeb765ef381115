/*
 * Lets the user claim a daily login bonus at most once per 24 hours. The time of the last
 * acknowledged claim is kept as "timeDailyLogin" in the "daily_login" preferences. When the screen
 * opens, a zero or expired time shows the claim prompt; otherwise a ClaimCountdownTimer counts
 * down the rest of the window. Tapping while online and out of the window runs DailyCheckInTask,
 * which posts User.daily_check_in off the main thread; onPostExecute then shows the reward, a VPN
 * warning, the server's message, or starts a session refresh. A MoPub banner is loaded in onCreate
 * and destroyed, along with the timer, in onDestroy.
 */
package com.daltabex.earnmoney20.core.acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mopub.mobileads.MoPubView;
import com.daltabex.earnmoney20.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.AdUnitIds;
import unnamed.ApiClient;
import unnamed.AnalyticsLogger;
import unnamed.AppConfig;
import unnamed.ConfigStore;
import unnamed.CoinFormatter;
import unnamed.NetworkChecker;
import unnamed.SessionRefreshTask;

public class DailyLoginActivity extends AppCompatActivity {

    /**
     * Holds only "timeDailyLogin", where 0 means no claim has been recorded yet.
     */
    public SharedPreferences dailyPrefs;
    /**
     * Shown when the task starts and dismissed in onPostExecute, so it must be set before execute
     * is called.
     */
    public ProgressDialog progressDialog;
    public ConfigStore config;

    public TextView claimText;
    public TextView bonusText;
    public Button claimButton;
    public MoPubView adView;
    /**
     * Lets onDestroy cancel the running countdown. It stays null if the claim was already
     * available when the screen opened.
     */
    public CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = new ConfigStore(this);
        setContentView(R.layout.activity_daily_login);
        // Must run after setContentView, because it looks up the banner view in the layout.
        loadAdView();

        dailyPrefs = getSharedPreferences("daily_login", Context.MODE_PRIVATE);

        /********************************************************************************
         *  SET UP ACTION BAR.
         *******************************************************************************/
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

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
         *  SET UP REWARDS.
         *******************************************************************************/
        claimText = findViewById(R.id.tv_claim);
        bonusText = findViewById(R.id.tv_bonus);
        claimButton = findViewById(R.id.btn_claim);

        bonusText.setText(String.format(getString(R.string.daily_bonus), config.getDailyLoginBonus()));

        // The window is 24 * 3600000 = 86,400,000 ms, which fits in an int. A zero time or a
        // window that has passed shows the claim prompt.
        if(dailyPrefs.getLong("timeDailyLogin", 0) == 0)
            claimText.setText(String.format(Locale.US, getString(R.string.daily_claim), config.getDailyLoginBonus()));
        else if(dailyPrefs.getLong("timeDailyLogin", 0) + 24 * 3600000 <= System.currentTimeMillis())
            claimText.setText(String.format(Locale.US, getString(R.string.daily_claim), config.getDailyLoginBonus()));
        else{
            // Reached only while the window is still open, so duration is positive. For a claim 20
            // hours ago, duration is 4 h = 14,400,000 ms, updated once per second.
            long last_check_time_of_reward = dailyPrefs.getLong("timeDailyLogin", 0);
            long check_time_of_reward = last_check_time_of_reward + 24 * 3600000;
            long duration = check_time_of_reward - System.currentTimeMillis();
            countDownTimer = new ClaimCountdownTimer(duration, 1000);
            countDownTimer.start();
        }

        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is checked again at tap time instead of trusting the label, because a
                // finished countdown only changes text. When offline, the tap does nothing
                // visible.
                if (dailyPrefs.getLong("timeDailyLogin", 0) + 24 * 3600000 <= System.currentTimeMillis()) {
                    boolean checkInternet = NetworkChecker.isConnected(getApplicationContext());

                    if (checkInternet) {
                        // Created before the task starts, because onPostExecute dismisses it
                        // without a null check.
                        progressDialog = ProgressDialog.show(DailyLoginActivity.this, "Daily Rewards", "Please wait ...");
                        new DailyCheckInTask().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.daily_claimed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * An inner class, so it updates this activity's claimText and reads its config. It must be
     * started on the main thread, because it changes views.
     */
    public class ClaimCountdownTimer extends CountDownTimer {
        public ClaimCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            claimText.setText(String.format(Locale.US, getString(R.string.daily_claim), config.getDailyLoginBonus()));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into hours, leftover minutes and leftover seconds. For
            // 3,725,000 ms: 1 h; 62 − 60 = 2 min; 3725 − 3720 = 5 s. The bonus is passed as a
            // fourth format argument.
            String hms = String.format(getString(R.string.daily_countdown),
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)), config.getDailyLoginBonus());

            claimText.setText(hms);
        }
    }


    public class DailyCheckInTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        public JSONObject doInBackground(Void... params) {
            JSONObject jsonSend = new JSONObject();
            JSONObject jsonParameters = new JSONObject();
            final SharedPreferences accountInfo = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);

            try {
                boolean vpnState = CoinFormatter.isVpnActive();
                if (vpnState) {
                    // Has the same shape as a server reply, so onPostExecute handles it without
                    // contacting the server.
                    String vpnMessage = "{\"status\":\"vpn\"}";
                    return new JSONObject(vpnMessage);
                } else {
                    JSONObject userExecute = new JSONObject();

                    // The user ID, country and session ID all come from the "accountInfo"
                    // preferences that the request needs.
                    userExecute.put("user_id", accountInfo.getString("userId", null));
                    userExecute.put("country", accountInfo.getString("country", null));
                    jsonParameters.put("userExecute", userExecute);

                    jsonSend.put("request", "api");
                    jsonSend.put("function", "User.daily_check_in");
                    jsonSend.put("session_id", accountInfo.getString("sessionId", null));
                    jsonSend.put("parameters", jsonParameters);

                    // Send
                    AppConfig.lastRequest = jsonSend.toString();
                    // Times the round trip around ApiClient.send and logs it in milliseconds as
                    // "timeServer" under the action name.
                    long start_time_milis_sec = System.currentTimeMillis();
                    // A reply that is not valid JSON throws here and makes the task return null.
                    JSONObject jsonReceive = new JSONObject(ApiClient.send(jsonSend.toString()));
                    JSONObject eventValue = new JSONObject();
                    eventValue.put("action", "User.daily_check_in");
                    eventValue.put("timeServer", System.currentTimeMillis() - start_time_milis_sec);
                    AnalyticsLogger.log(getApplicationContext(), "User.daily_check_in", eventValue);

                    return jsonReceive;
                }

            } catch (Exception e) {
                Log.e("DailyLoginActivity", e.toString());
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            try {
                final SharedPreferences accountInfo = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
                // Dismissed before any branch runs, so the spinner closes even when parsing below
                // throws.
                progressDialog.dismiss();
                if (jsonObject != null) {
                    if (jsonObject.getString("status").equals("vpn")) {
                        CoinFormatter.showVpnWarning(DailyLoginActivity.this);
                        return;
                    } else if (jsonObject.getString("status").equals("0")) {
                        // Successful check in ...
                        AlertDialog.Builder builder = new AlertDialog.Builder(DailyLoginActivity.this);
                        builder.setTitle(getString(R.string.reward_title));
                        // The reward shown is the new server balance minus the stored balance; for
                        // example 1500 − 1000 = 500. A missing or non-numeric stored balance
                        // throws, which is caught and logged, and no dialog appears.
                        builder.setMessage(String.format(Locale.US, getString(R.string.reward_message), Integer.valueOf(jsonObject.getJSONObject("account").getString("balance")) - Integer.valueOf(accountInfo.getString("balance", null))));
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The claim time is saved only when the user presses OK, not when
                                // the server confirms. The new countdown is measured from that
                                // moment, so it lasts about 24 hours.
                                SharedPreferences.Editor editor = getDailyPrefs(DailyLoginActivity.this).edit();
                                editor.putLong("timeDailyLogin", System.currentTimeMillis());
                                editor.apply();
                                long last_check_time_of_reward = getDailyPrefs(DailyLoginActivity.this).getLong("timeDailyLogin", 0);
                                long check_time_of_reward = last_check_time_of_reward + 24 * 3600000;
                                long duration = check_time_of_reward - System.currentTimeMillis();
                                countDownTimer = new ClaimCountdownTimer(duration, 1000);
                                countDownTimer.start();
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                        // The stored balance is updated only after the message is built, so the
                        // dialog compares against the old value.
                        SharedPreferences.Editor editor2 = accountInfo.edit();
                        editor2.putString("balance", jsonObject.getJSONObject("account").getString("balance"));
                        editor2.apply();
                    } else if (jsonObject.getString("status").equals("1") && jsonObject.getString("message").startsWith("SESSION_INVALID:")) {
                        // The shared flag is cleared before the refresh starts, so repeated
                        // invalid-session replies start no further refresh until the flag is set
                        // again. No message is shown in this branch.
                        if (AppConfig.canRefreshSession) {
                            AppConfig.canRefreshSession = false;
                            new SessionRefreshTask(getApplicationContext()).execute();
                        }
                    } else {
                        // Any other reply shows the server's message as is; unlike the success
                        // dialog, this one can be cancelled.
                        AlertDialog.Builder builder = new AlertDialog.Builder(DailyLoginActivity.this);
                        builder.setTitle(getString(R.string.reward_title));
                        builder.setMessage(jsonObject.getString("message"));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    // A null result means doInBackground threw, whether on the network call or on
                    // parsing.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_connect_server), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("DailyLoginActivity", e.toString());
            }

            super.onPostExecute(jsonObject);
        }
    }

    /**
     * Uses the shared banner unit ID from AdUnitIds for the daily_banner view.
     */
    public final void loadAdView() {
        // 1. Banner ad unit id
        String adUnitId = AdUnitIds.adUnitId;
        // 2. Find the MoPubView in the layout
        adView = findViewById(R.id.daily_banner);
        // 3. Set the Ad Unit ID on the MoPubView
        adView.setAdUnitId(adUnitId);
        // 4. Load an ad into MoPubView
        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner's resources and stops the countdown together with the activity.
        if (adView != null) {
            adView.destroy();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Static accessors that read or set this activity's fields through an explicit instance.
     */
    public static SharedPreferences getDailyPrefs(DailyLoginActivity act) {
        return act.dailyPrefs;
    }

    public static ProgressDialog getProgressDialog(DailyLoginActivity act) {
        return act.progressDialog;
    }

    public static ConfigStore getConfig(DailyLoginActivity act) {
        return act.config;
    }

    public static TextView getClaimText(DailyLoginActivity act) {
        return act.claimText;
    }

    /**
     * Stores the dialog on the activity and returns that same dialog.
     */
    public static ProgressDialog setProgressDialog(DailyLoginActivity act, ProgressDialog dialog) {
        act.progressDialog = dialog;
        return dialog;
    }
}
