/*
 * Runs a tap-counting screen: each press on the egg image counts down a stored tap total, shows it
 * on the Flipmeter and floats a "+1" label, and every time the number of taps made reaches a
 * multiple of the configured step it asks the server to credit coins through CoinRequestTask. The
 * config value from getEggTapsAndCoins is read as "taps,coins": the first field sets both the
 * reward step and the egg image thresholds, and the second sets the coins requested per reward.
 * The remaining count survives restarts in the "click_egg" preferences, while the balance kept in
 * "accountInfo" is used to show how many coins the server added. Every 101st tap offers an
 * interstitial, which is shown at most once a minute, measured from when the previous one was
 * dismissed.
 */
package com.daltabex.earnmoney20.more.egg;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.daltabex.earnmoney20.R;

import java.util.Locale;

import org.json.JSONObject;

import unnamed.AdUnitIds;
import unnamed.AnalyticsLogger;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.CoinFormatter;
import unnamed.ConfigStore;
import unnamed.SessionRefreshTask;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class ClickEggActivity extends AppCompatActivity {

    /**
     * Log tag for errors from the coin request and the ad dialog.
     */
    public final String tag = ClickEggActivity.class.getSimpleName();

    public MediaPlayer clickSound;
    /**
     * Taps left; it counts down from MAX_CLICK, so MAX_CLICK minus this is the number of taps made
     * so far, and this is the number persisted under "valueClick".
     */
    public int remainingClicks = 1000000;
    public SharedPreferences prefs;
    public ConfigStore config;
    public TextView tvValue;
    public Flipmeter flipmeter;
    /**
     * Session-only tap counter starting at 1 and never persisted; it only times the ad dialog, and
     * it restarts at 1 each time the screen is created.
     */
    public int tapCount = 1;
    public RelativeLayout container;
    public ProgressDialog progressDialog;
    /**
     * Starting total, used both as the default for "valueClick" and as the base from which the
     * number of taps made is derived.
     */
    private static final int MAX_CLICK = 1000000;
    public MoPubView bannerAd;
    public MoPubInterstitial interstitial;
    public ImageView imgEgg;
    /**
     * Taps per reward from the first config field, read once in onCreate; updateEggImage uses its
     * multiples as image thresholds.
     */
    public int eggLevel;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadBannerAd runs, because the banner view is looked up in
        // it.
        setContentView(R.layout.layout_click_egg);

        // load banner
        loadBannerAd();

        // read config
        config = new ConfigStore(this);
        String eggTapsAndCoins = config.getEggTapsAndCoins();
        // For a config of "50,10" this gives 50.
        eggLevel = Integer.parseInt(eggTapsAndCoins.split(",")[0]);

        // sound
        try {
            // MediaPlayer.create returns null when the sound cannot be prepared; setLooping then
            // throws and is caught, leaving clickSound null, which the tap handler's own try and
            // the null check in onDestroy both tolerate.
            clickSound = MediaPlayer.create(this, R.raw.laser);
            clickSound.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadInterstitial();
        // ui
        imgEgg = (ImageView) findViewById(R.id.imgEgg);
        flipmeter = (Flipmeter) findViewById(R.id.flipmeter);
        container = (RelativeLayout) findViewById(R.id.container);
        tvValue = (TextView) findViewById(R.id.tvValue);
        // Fills the description with both config fields, taps first and coins second.
        tvValue.setText(String.format(getString(R.string.click_egg_demo9), config.getEggTapsAndCoins().split(",")[0], config.getEggTapsAndCoins().split(",")[1]));

        // read preferences
        prefs = getSharedPreferences("click_egg", Context.MODE_PRIVATE);
        // A first launch starts from 1000000; afterwards the count resumes where the last saved
        // tap left it.
        remainingClicks = prefs.getInt("valueClick", 1000000);

        // show current value
        flipmeter.setValue(remainingClicks, true, true);

        // actionbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorThemeDark));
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

        // Only ACTION_DOWN is handled, so a press counts once however long it is held; returning
        // true for every event makes the image consume the whole gesture.
        imgEgg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        try {
                            clickSound.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // tapCount is tested before it is incremented, so the dialog appears on
                        // the 101st, 202nd, and so on, tap of this session.
                        if ((tapCount % 101) == 0) {
                            showAdDialog();
                        }

                        tapCount = tapCount + 1;
                        remainingClicks--;
                        // After 150 taps from a fresh start, remainingClicks is 999850 and value
                        // is 150.
                        final int value = MAX_CLICK - remainingClicks;

                        // With config "50,10", value 150 is a multiple of 50, so the image moves
                        // to the third egg and 10 coins are requested; values 1 to 49 request
                        // nothing.
                        if ((value % Integer.parseInt(config.getEggTapsAndCoins().split(",")[0])) == 0) {

                            updateEggImage(value);

                            // This dialog stays up until CoinRequestTask.onPostExecute dismisses
                            // it.
                            progressDialog = ProgressDialog.show(ClickEggActivity.this, getString(R.string.global_notification), "Please wait ...");
                            new CoinRequestTask().execute(Integer.parseInt(config.getEggTapsAndCoins().split(",")[1]));
                        }

                        // save to share preferences
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("valueClick", remainingClicks);
                        editor.apply();

                        // update flip
                        flipmeter.setValue(remainingClicks, true, true);

                        // floating "+1" label at the touch point
                        final float x = event.getX();
                        final float y = event.getY();

                        final TextView tv = new TextView(getBaseContext());
                        tv.setText("+1");
                        tv.setTextSize(16);
                        tv.setTextColor(Color.parseColor("#ffffff"));

                        tv.setX(x);
                        tv.setY(y);

                        container.addView(tv);

                        // While the image is disabled its touch listener is not called, so presses
                        // during the next 500 ms are ignored; the timer's tick does nothing and
                        // onFinish re-enables the image.
                        imgEgg.setEnabled(false);
                        new CountDownTimer(500, 500) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                imgEgg.setEnabled(true);
                            }
                        }.start();

                        // The pulse lasts 500 ms, the same as the lockout above.
                        pulseView(imgEgg);

                        // move upward
                        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -500);
                        translate.setDuration(5000);
                        translate.setFillAfter(true);
                        translate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                container.removeView(tv);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        tv.startAnimation(translate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }
        });
    }

    /**
     * Sends the reward request off the main thread and handles the reply on it; params[0] is the
     * coin amount taken from the config's second field.
     */
    public class CoinRequestTask extends AsyncTask<Integer, Void, JSONObject> {
        @Override
        public JSONObject doInBackground(Integer... params) {
            JSONObject request = new JSONObject();
            JSONObject parameters = new JSONObject();
            SharedPreferences accountInfo = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);

            try {
                // When a VPN is detected, nothing is sent and a "vpn" status is returned, which
                // onPostExecute turns into a warning.
                if (CoinFormatter.isVpnActive()) {
                    return new JSONObject("{\"status\":\"vpn\"}");
                }

                JSONObject userExecute = new JSONObject();
                userExecute.put("user_id", accountInfo.getString("userId", null));
                userExecute.put("country", accountInfo.getString("country", null));

                JSONObject inputData = new JSONObject();

                inputData.put("country", accountInfo.getString("country", null));
                inputData.put("add_coin", params[0]);
                inputData.put("package_name", getBaseContext().getPackageName());

                parameters.put("userExecute", userExecute);
                parameters.put("inputData", inputData);

                // The envelope names the API function and carries the stored session id next to
                // the userExecute and inputData parameters.
                request.put("request", "api");
                request.put("function", "User.getCoinsByClickedEgg");
                request.put("session_id", accountInfo.getString("sessionId", null));
                request.put("parameters", parameters);
                // The serialized request is kept in AppConfig.lastRequest before it is sent.
                AppConfig.lastRequest = request.toString();

                // timeServer is the time in milliseconds measured around ApiClient.send and the
                // parsing of its reply; it is logged only when the call succeeds.
                long start = System.currentTimeMillis();
                JSONObject result = new JSONObject(ApiClient.send(request.toString()));

                JSONObject loggerObject = new JSONObject();
                loggerObject.put("action", "User.getCoinsByClickedEgg");
                loggerObject.put("timeServer", System.currentTimeMillis() - start);

                AnalyticsLogger.log(getApplicationContext(), "User.getCoinsByClickedEgg",
                        loggerObject);

                return result;
            } catch (Exception e) {
                Log.e(tag, e.toString());
            }

            // A failure while building, sending or parsing ends here with null, which
            // onPostExecute reports as a connection error.
            return null;
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            try {
                SharedPreferences accountInfo = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);

                // The dialog is dismissed before the status is checked, so it closes whatever
                // comes back, including a null result.
                progressDialog.dismiss();

                if (jsonObject != null) {
                    String status = jsonObject.getString("status");

                    if (status.equals("vpn")) {
                        CoinFormatter.showVpnWarning(ClickEggActivity.this);
                        return;
                    }

                    // Status "0" is success: the added coins are shown as the server balance minus
                    // the stored balance, so a server value of "1250" against a stored "1200"
                    // shows 50. The new balance is stored only after that difference is computed,
                    // so these steps must stay in this order.
                    if (status.equals("0")) {
                        AlertDialog.Builder ad = new AlertDialog.Builder(ClickEggActivity.this);
                        ad.setTitle(getString(R.string.global_warning));
                        ad.setMessage(String.format(Locale.US, getString(R.string.click_egg_demo8), (Integer.valueOf(jsonObject.getJSONObject("account").getString("balance"))-Integer.valueOf(accountInfo.getString("balance", null)))));
                        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        ad.create().show();

                        SharedPreferences.Editor editorAccount = accountInfo.edit();
                        editorAccount.putString("balance", jsonObject.getJSONObject("account").getString("balance"));
                        editorAccount.apply();
                    } else if (status.equals("1")
                            && jsonObject.getString("message").startsWith("SESSION_INVALID:")) {
                        // canRefreshSession lets only one SessionRefreshTask start; it is cleared
                        // here, and this class never sets it back.
                        if (AppConfig.canRefreshSession) {
                            AppConfig.canRefreshSession = false;
                            new SessionRefreshTask(getApplicationContext()).execute();
                        }
                    } else {
                        // Any other status shows the server's message unchanged.
                        AlertDialog.Builder ad = new AlertDialog.Builder(ClickEggActivity.this);
                        ad.setTitle(getString(R.string.global_warning));
                        ad.setMessage(jsonObject.getString("message"));
                        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        ad.create().show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_connect_server), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // JSON errors, such as a missing "status" or "account" field, are logged, and no
                // dialog is shown.
                Log.e(tag, e.toString());
            }

            super.onPostExecute(jsonObject);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // clickSound is null when the sound could not be created in onCreate.
            if (clickSound != null) {
                clickSound.stop();
                clickSound.release();
            }
            bannerAd.destroy();
            interstitial.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This must run after setContentView, because it finds the banner view in the layout.
     */
    public final void loadBannerAd() {
        bannerAd = (MoPubView) findViewById(R.id.bannerClickEgg);
        bannerAd.setAdUnitId(AdUnitIds.banner);
        bannerAd.loadAd();
    }

    public final void loadInterstitial() {
        // The first interstitial is loaded immediately, so one can be ready when the ad dialog's
        // OK is pressed.
        interstitial = new MoPubInterstitial(this, AdUnitIds.interstitial);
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

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // The dismissal time recorded here is what showAdDialog compares against, and
                // reloading keeps an ad ready for the next offer.
                try {
                    // save timing interstitial
                    config.setLastInterstitialTime(System.currentTimeMillis());
                    ClickEggActivity.this.interstitial.load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // load
        interstitial.load();
    }

    /**
     * Called on every 101st tap; the dialog cannot be cancelled, so only OK closes it.
     */
    public final void showAdDialog() {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(ClickEggActivity.this);
            adb.setTitle(getString(R.string.global_notification));
            adb.setMessage(getString(R.string.global_ad_clickegg));
            adb.setCancelable(false);
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // show the interstitial at most once a minute
                    if ((System.currentTimeMillis() - config.getLastInterstitialTime()) > 60000) {
                        if (interstitial != null && interstitial.isReady()) {
                            interstitial.show();
                        }
                    }
                }
            });
            adb.create().show();
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

    /**
     * Picks the image for the highest multiple of eggLevel reached: with eggLevel 50, a value of
     * 150 passes the 150 check and shows randomegg3. Values below eggLevel leave the image
     * unchanged, and values of ten times eggLevel or more stay on randomegg10.
     */
    public final void updateEggImage(int clickValue) {
        if (clickValue >= eggLevel * 10) {
            imgEgg.setImageResource(R.drawable.randomegg10);
        } else if (clickValue >= eggLevel * 9) {
            imgEgg.setImageResource(R.drawable.randomegg9);
        } else if (clickValue >= eggLevel * 8) {
            imgEgg.setImageResource(R.drawable.randomegg8);
        } else if (clickValue >= eggLevel * 7) {
            imgEgg.setImageResource(R.drawable.randomegg7);
        } else if (clickValue >= eggLevel * 6) {
            imgEgg.setImageResource(R.drawable.randomegg6);
        } else if (clickValue >= eggLevel * 5) {
            imgEgg.setImageResource(R.drawable.randomegg5);
        } else if (clickValue >= eggLevel * 4) {
            imgEgg.setImageResource(R.drawable.randomegg4);
        } else if (clickValue >= eggLevel * 3) {
            imgEgg.setImageResource(R.drawable.randomegg3);
        } else if (clickValue >= eggLevel * 2) {
            imgEgg.setImageResource(R.drawable.randomegg2);
        } else if (clickValue >= eggLevel * 1) {
            imgEgg.setImageResource(R.drawable.randomegg);
        }
    }

    /**
     * Plays a 500 ms pulse on the given view; all listener callbacks are empty.
     */
    public final void pulseView(View v) {
        YoYo.AnimationComposer vb = YoYo.with(Techniques.Pulse);
        vb.duration(500);
        vb.interpolate(new AccelerateDecelerateInterpolator());
        vb.withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        vb.playOn(v);
    }
}
