/*
 * Shows one app offer, passed in the intent as a parcelable AppCoin, and lets the user open,
 * install, check or copy it. onCreate creates the stores and reads the offer before setupToolbar
 * and bindViews run; bindViews picks the guide HTML by the offer's ad network, either "system" or
 * the partner network. All button taps go through the single onClick. Install and open record
 * state through NotificationStore and leave the screen, while check starts InstallFinishedTask.
 * That task posts App.InstallFinished to the server and, on status "0", stores the returned
 * balance and marks the app as state 2. The loading flag keeps a second check from starting until
 * the reply has been handled.
 */
package com.daltabex.earnmoney20.core.acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.daltabex.earnmoney20.entity.AppCoin;
import com.daltabex.earnmoney20.R;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AnalyticsLogger;
import unnamed.AppConfig;
import unnamed.CoinFormatter;
import unnamed.ConfigStore;
import unnamed.NotificationStore;
import unnamed.SessionRefreshTask;

public class DetailAppActivity extends AppCompatActivity implements View.OnClickListener {

    public final String tag = DetailAppActivity.class.getSimpleName();
    public WebView descriptionView;
    public Button openButton, installButton;
    public TextView coinView, nameView;
    public ImageView iconView, copyButton;
    public Button checkButton;
    public ProgressDialog progressDialog;
    /**
     * Private "accountInfo" preferences: the check request reads country, city, deviceId, userId
     * and sessionId from them, and a successful check writes balance back.
     */
    public SharedPreferences prefs;
    public AppCoin appCoin;
    /**
     * Set when a check request starts and cleared first thing in
     * InstallFinishedTask.onPostExecute, so only one check runs at a time; while it is set, the
     * check button shows the not-found alert instead.
     */
    public boolean loading = false;
    public ConfigStore configManager;
    public NotificationStore installTracker;

   /**
    * Fallback guide for system offers that are not store searches and carry no campaign id; the
    * campaign and partner guides come from ConfigStore instead.
    */
   public String defaultHtml = "<div "
                       + "><p><strong>Install App to get Coins."
                       + "</strong></p><p>1. Install app </p>"
                       + "<p>2. Open App after install</p>"
                       + "<p>3.Keep installed App and Open App daily to get bonus Coins</p>"
                       + "</div>";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Records state 1 with the current time only when the package is installed, then
            // launches it; finish() sits outside the try, so the screen closes in every case, even
            // after an exception.
            case R.id.open_button:
                try {
                    if (CoinFormatter.isAppInstalled(this, appCoin.getAppCode())) {
                        installTracker.saveAppState(appCoin, 1, new Date(),
                                null, 0);
                        startActivity(getPackageManager()
                                .getLaunchIntentForPackage(appCoin.getAppCode()));
                    } else {
                        Toast.makeText(this, "App not install", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.install_button:
                try {
                    // A click is saved only for campaign offers; offers without a campaign id go
                    // straight to their target.
                    if (!TextUtils.isEmpty(appCoin.getCampaignId())) {
                        installTracker.saveClick(appCoin);
                    }
                    if (appCoin.getFromAdsNetwork().equals("system")) {

                        // Store-search offers open the store's home page rather than a details
                        // page; bindViews shows the copy button only for this case. Other system
                        // offers open the market details page for the package.
                        if (appCoin.isStoreSearch()) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store")));
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + appCoin.getAppCode())));
                        }
                    } else if (appCoin.getFromAdsNetwork().equals(CoinFormatter.getPartnerNetwork())) {
                        // The URL goes to WebViewDirect under an extra key made of "url" plus the
                        // network name, or straight to the app that opens it.
                        if (configManager.isOpenInWebView()) {
                            Intent intent = new Intent(this, WebViewDirect.class);
                            intent.putExtra("url" + CoinFormatter.getPartnerNetwork(), appCoin.getUrl());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(appCoin.getUrl()));
                            startActivity(intent);
                        }
                    }
                    // Because startActivityForResult swallows launch errors, finish() still runs
                    // when no app handles the link; an offer from any other network launches
                    // nothing but still closes the screen.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.check_button:
                // Only system offers are checked from the device; partner offers just show a
                // waiting toast.
                if (appCoin.getFromAdsNetwork().equals("system")) {

                    // Offers without a campaign id need the package installed on this device
                    // before a check is sent. A tap while loading also lands in the else branch
                    // below, where !loading fails too, so it shows the alert.
                    if (TextUtils.isEmpty(appCoin.getCampaignId()) && !loading) {
                        if (CoinFormatter.isAppInstalled(this, appCoin.getAppCode())) {
                            // loading is set before the dialog and task start, so a quick second
                            // tap is refused.
                            loading = true;
                            progressDialog = ProgressDialog.show(this, "", getString(R.string.check_wait));
                            new DetailAppActivity.InstallFinishedTask().execute();
                        } else {
                            showAlert();
                        }
                    } else {
                        // Campaign offers are gated by NotificationStore.canCheckInstall instead
                        // of the local install test.
                        if (installTracker.canCheckInstall(appCoin) && !loading) {
                            loading = true;
                            progressDialog = ProgressDialog.show(this, "", getString(R.string.check_wait));
                            new DetailAppActivity.InstallFinishedTask().execute();
                        } else {
                            showAlert();
                        }
                    }
                } else if (appCoin.getFromAdsNetwork().equals(CoinFormatter.getPartnerNetwork())) {
                    Toast.makeText(this, "Waiting...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.copy_button:
                try {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the displayed app name, not the package code, as plain text.
                    ClipData clip = ClipData.newPlainText("v1copied", nameView.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_detail);
        // The stores, the preferences and the offer must be in place before setupToolbar and
        // bindViews, which both read appCoin; bindViews also reads configManager.
        installTracker = new NotificationStore(DetailAppActivity.this);
        configManager = new ConfigStore(DetailAppActivity.this);
        prefs = this.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        // The intent must carry extras with a parcelable under "appCoin"; without extras
        // getExtras() returns null and this line throws.
        appCoin = getIntent().getExtras().getParcelable("appCoin");
        setupToolbar();
        bindViews();
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // setTitle runs before the null check below, so the layout must contain the toolbar.
        toolbar.setTitle(appCoin.getAppName());

        // On API 21 and up the window draws the status bar background itself, so it can be colored
        // white_amber.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white_amber));
        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The up arrow behaves like the back key.
                    onBackPressed();
                }
            });
        }
    }

    public final void bindViews() {

        iconView = findViewById(R.id.detail_image);

        copyButton = findViewById(R.id.copy_button);
        nameView = findViewById(R.id.detail_text);
        coinView = findViewById(R.id.detail_pro);
        installButton = findViewById(R.id.install_button);
        openButton = findViewById(R.id.open_button);
        checkButton = findViewById(R.id.check_button);
        descriptionView = findViewById(R.id.desc);
        // All four buttons share the activity's onClick, which tells them apart by view id.
        openButton.setOnClickListener(this);
        installButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        descriptionView.setHorizontalScrollBarEnabled(false);

        Glide.with(getBaseContext()).load(appCoin.getIconUrl()).into(iconView);
        nameView.setText(appCoin.getAppName());
        // Example: an offer worth 50 shows "+ 50 Coin".
        coinView.setText("+ " + appCoin.getCoin() + " Coin");
        // The guide depends on the network and the offer type. Store search uses the offer's own
        // guide HTML, and other system offers use defaultHtml or the campaign guide from
        // ConfigStore. Partner offers use the waiting guide or the partner guide. An offer from
        // any other network loads no description.
        if (appCoin.getFromAdsNetwork().equals("system")) {
            if (appCoin.isStoreSearch()) {
                copyButton.setVisibility(View.VISIBLE);
                descriptionView.loadDataWithBaseURL("", appCoin.getGuideHtml(), "text/html", "UTF-8", "");
            } else {
                copyButton.setVisibility(View.GONE);
                if (TextUtils.isEmpty(appCoin.getCampaignId())) {
                    descriptionView.loadDataWithBaseURL("", defaultHtml, "text/html", "UTF-8", "");
                } else {
                    descriptionView.loadDataWithBaseURL("", configManager.getCampaignGuideHtml(), "text/html", "UTF-8", "");
                }
            }
        } else if (appCoin.getFromAdsNetwork().equals(CoinFormatter.getPartnerNetwork())) {
            if (configManager.isWaitingGuideEnabled()) {
                // The #timewaiting# token becomes the waiting time in seconds, truncated to an
                // int: 2.5 minutes gives 150.
                descriptionView.loadDataWithBaseURL("", configManager.getWaitingGuideHtml().
                        replace("#timewaiting#", String.valueOf((int) (configManager.
                                getWaitingMinutes() * 60.0))), "text/html", "UTF-8", "");
            } else {
                descriptionView.loadDataWithBaseURL("", configManager.getPartnerGuideHtml(), "text/html", "UTF-8", "");
            }
        }
    }

    /**
     * Activity.startActivity without options calls this method. An exception here, such as no app
     * handling a market link, is logged, and the caller carries on, for example to finish().
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

    /**
     * Shows a non-cancelable not-found alert, used both when the app is missing and when a check
     * is refused; a failure while building it is only logged.
     */
    public final void showAlert() {
        try {


            AlertDialog.Builder builder = new AlertDialog.Builder(DetailAppActivity.this);
            builder.setTitle(getString(R.string.alert_notfound_apppackage));
            builder.setMessage(getString(R.string.alert_notfound_message2));
            builder.setCancelable(false);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

    /**
     * Runs the App.InstallFinished call off the main thread and hands the parsed reply to
     * onPostExecute; it is an inner class, so it reads appCoin, prefs and installTracker from the
     * activity.
     */
    public class InstallFinishedTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        public JSONObject doInBackground(Void... voids) {
            // The body nests as request, session_id, function and parameters. parameters holds
            // userExecute, with the user id and country, and inputData, with the offer and device
            // details.
            JSONObject objectSend = new JSONObject();
            JSONObject postData = new JSONObject();
            try {
                final JSONObject data = new JSONObject();

                data.put("app_id", "");
                data.put("app_code", appCoin.getAppCode());
                data.put("app_name", appCoin.getAppName());
                data.put("os", "android");
                data.put("country", prefs.getString("country", null));
                data.put("city", prefs.getString("city", null));
                data.put("from_ads_network", appCoin.getFromAdsNetwork());
                data.put("coin", appCoin.getCoin());
                data.put("revenue_rate", 1);
                // Language is built as language_country from the default locale, for example
                // en_US.
                String lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
                data.put("language", lang);
                data.put("device_id", prefs.getString("deviceId", ""));
                // A missing campaign id is sent as an empty string rather than left out.
                data.put("campaign_id", appCoin.getCampaignId() != null ? appCoin.getCampaignId() : "");
                data.put("package_name", getPackageName());
                data.put("country", prefs.getString("country", null));

                final JSONObject userExecute = new JSONObject();
                userExecute.put("user_id", prefs.getString("userId", null));
                userExecute.put("country", prefs.getString("country", null));

                postData.put("userExecute", userExecute);
                postData.put("inputData", data);

                objectSend.put("request", "api");
                objectSend.put("session_id", prefs.getString("sessionId", null));
                objectSend.put("function", "App.InstallFinished");
                objectSend.put("parameters", postData);

                // The serialized body is kept in AppConfig.lastRequest before the call is made.
                AppConfig.lastRequest = objectSend.toString();
                // The timer spans the send and the JSON parse, and only a parsed reply reaches the
                // analytics log.
                long timeServerStart = System.currentTimeMillis();

                String jsonReturn = ApiClient.send(objectSend.toString());
                JSONObject jsonObject = new JSONObject(jsonReturn);

                // calculate time server
                long timeServer = System.currentTimeMillis() - timeServerStart;

                JSONObject properties = new JSONObject();
                properties.put("action", "InstallFinished");
                properties.put("timeServer", timeServer);

                AnalyticsLogger.log(DetailAppActivity.this.getBaseContext(), "InstallFinished", properties);
                return jsonObject;
            } catch (Exception e) {
                // Any failure, from building the body to a reply that is not JSON, is logged and
                // returns null, so onPostExecute gets null and no analytics event is sent.
                Log.e(tag, "InstallFinished: " + e);
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject result) {
            //Reset loading
            try {
                // The dialog and the flag are reset before the reply is read, so a check can be
                // retried after any outcome. A null result throws at getString and ends in the
                // catch's Error toast.
                progressDialog.dismiss();
                loading = false;
                // Status "0": the balance string from account is saved, the app is marked state 2,
                // and a success dialog names it.
                if (result.getString("status").equals("0")) {
                    SharedPreferences.Editor editor = prefs
                            .edit();
                    editor.putString("balance", result.getJSONObject(
                            "account").getString("balance"));
                    editor.apply();

                    //Add install app
                    installTracker.saveAppState(appCoin, 2, null, null, 0);

                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DetailAppActivity.this);
                        builder.setTitle(DetailAppActivity.this.getString(R.string.success));
                        builder.setMessage(DetailAppActivity.this.getString(R.string.added_coin_message) + appCoin.getAppName());
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } catch (Exception e) {
                        Log.e(tag, e.toString());
                    }
                } else if (result.getString("status").equals("1")) {
                    // Status "1" with a SESSION_INVALID: message shows an error toast and starts a
                    // session refresh only while AppConfig.canRefreshSession is set. The flag is
                    // cleared before the task starts, so no second refresh begins here while it
                    // stays false. Any other status shows nothing.
                    if (result.getString("message").startsWith(
                            "SESSION_INVALID:")) {
                        Toast.makeText(DetailAppActivity.this, "Error...", Toast.LENGTH_SHORT).show();
                        if (AppConfig.canRefreshSession) {
                            AppConfig.canRefreshSession = false;
                            try {
                                new SessionRefreshTask(DetailAppActivity.this).execute();
                            } catch (Exception e) {
                                Log.e(tag, e.toString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Toast.makeText(DetailAppActivity.this, "Error...", Toast.LENGTH_SHORT).show();
                Log.e(tag, e.toString());
            }
            super.onPostExecute(result);
        }
    }
}
