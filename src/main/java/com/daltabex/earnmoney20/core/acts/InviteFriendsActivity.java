/*
 * Lets the user invite others with their referral code through the store page, a Facebook feed
 * post, WhatsApp, Gmail, SMS or Messenger. onCreate creates settings, starts the banner, shows a
 * header with the referral code from the accountInfo preferences, and routes every button to
 * onClick. onClick fills the share text by replacing #referal_code# in the configured message with
 * the stored code, starts the matching app or dialog, and records the chosen action through
 * AnalyticsLogger. The Facebook share dialog reports its result through callbackManager, which
 * onActivityResult feeds.
 */
package com.daltabex.earnmoney20.core.acts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mopub.mobileads.MoPubView;
import com.daltabex.earnmoney20.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfigStore;
import unnamed.AnalyticsLogger;
import unnamed.AdUnitIds;

public class InviteFriendsActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Supplies the share title, the message template and the URLs used by every share button.
     */
    public ConfigStore settings;
    public LinearLayout rateButton, facebookButton, gmailButton, smsButton, whatsappButton, messengerButton;
    public TextView referralText;
    public ShareDialog shareDialog;
    /**
     * Receives Facebook results forwarded from onActivityResult; it is created in onCreate before
     * the share dialog registers with it.
     */
    public CallbackManager callbackManager;
    public MoPubView adView;

    /**
     * Asks the package manager for the package; a failed lookup, such as for a package that is not
     * installed, is logged and yields false.
     */
    public final boolean isAppInstalled(String somePackageName) {
        try {
            PackageManager pmanager = this.getPackageManager();
            PackageInfo info = pmanager.getPackageInfo(somePackageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (Exception e) {
            Log.e(InviteFriendsActivity.class.getSimpleName(), e.toString());
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is how the share dialog's callback hears how the Facebook share ended.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The referral code is read from this file on every click, so a code saved later is picked
        // up without reopening the screen.
        SharedPreferences prefs = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        // Collects one action label for the analytics event sent after the switch; it stays empty
        // for a view id that matches no case.
        JSONObject object = new JSONObject();

        // Runs on every click, whichever button was pressed.
        FirebaseMessaging.getInstance().subscribeToTopic("user_invited_friend");

        switch (v.getId()) {
            case R.id.rate_button:
                String appPackageName = getPackageName();
                try {
                    object.put("action", "clickChPlay");
                    // Opens this app's own store listing by package name; a failure to start it,
                    // such as no handler for market links, is caught and logged.
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName));
                    startActivity(viewIntent);
                } catch (Exception e) {
                    Log.e(InviteFriendsActivity.class.getSimpleName(), e.toString());
                }

                break;

            case R.id.facebook_button:
                try {
                    object.put("action", "clickFacebookShare");
                }
                catch (JSONException e) {
                    Log.e(InviteFriendsActivity.class.getSimpleName(), e.toString());
                }

                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

                // Description and quote both carry the message with the code substituted; with
                // code ABC12, the text #referal_code# in the template becomes ABC12.
                builder.setContentTitle(settings.getShareTitle());
                builder.setContentDescription(settings.getShareMessage().replace("#referal_code#",prefs.getString("referralCode",null)));
                builder.setQuote(settings.getShareMessage().replace("#referal_code#",prefs.getString("referralCode",null)));

                // Feed shares link to getShareFeedUrl, while the Messenger share below links to
                // getShareMessengerUrl.
                builder.setContentUrl(Uri.parse(settings.getShareFeedUrl()));

                ShareLinkContent content = builder.build();

                // FEED mode posts to the user's timeline; the outcome goes to the callback
                // registered in onCreate.
                shareDialog.show(content, ShareDialog.Mode.FEED);

                break;

            case R.id.whatsapp_button:
                try {
                    object.put("action", "WhatsappShare");
                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    // The text is the filled message, a newline, then the share link URL; Gmail
                    // and SMS get the same text.
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, settings.getShareMessage().replace("#referal_code#",prefs.getString("referralCode",null)) + "\n" + settings.getShareLinkUrl());
                    whatsappIntent.setType("text/plain");
                    // Pinning the package sends the intent straight to WhatsApp, so the install
                    // check below chooses between launching it and showing a toast.
                    whatsappIntent.setPackage("com.whatsapp");
                    if (isAppInstalled("com.whatsapp"))
                        startActivity(whatsappIntent);
                    else
                        Toast.makeText(this, "App Whatsapp not install on your device.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e(InviteFriendsActivity.class.getSimpleName(), e.toString());
                }

                break;

            case R.id.gmail_button:
                try {
                    object.put("action", "GmailShare");
                }
                catch (JSONException e) {
                    Log.e(InviteFriendsActivity.class.getSimpleName(), e.toString());
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Targets Gmail's compose screen by class name, so the chooser below wraps that
                // single target.
                intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                intent.putExtra(Intent.EXTRA_TEXT, settings.getShareMessage().replace("#referal_code#", prefs.getString("referralCode", null)) + "\n" + settings.getShareLinkUrl());
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, settings.getShareTitle());
                startActivity(Intent.createChooser(intent, "Share link using"));
                break;

            case R.id.sms_button:
                try {
                    object.put("action", "SmsShare");
                }
                catch (JSONException e) {
                    Log.e(InviteFriendsActivity.class.getSimpleName(), e.toString());
                }

                Intent sms = new Intent(Intent.ACTION_VIEW);
                // The SMS app reads its text from the sms_body extra rather than EXTRA_TEXT.
                sms.setType("vnd.android-dir/mms-sms");
                sms.putExtra("sms_body", settings.getShareMessage().replace("#referal_code#",prefs.getString("referralCode",null)) + "\n" + settings.getShareLinkUrl());
                startActivity(Intent.createChooser(sms, "Share link using"));

                break;

            case R.id.messenger_button:
                try {
                    object.put("action", "MessengerShare");
                }
                catch (JSONException e) {
                    Log.e(InviteFriendsActivity.class.getSimpleName(), e.toString());
                }

                ShareLinkContent.Builder builder2 = new ShareLinkContent.Builder();
                builder2.setContentTitle(settings.getShareTitle());

                builder2.setContentDescription(settings.getShareMessage().replace("#referal_code#", prefs.getString("referralCode", null)));
                builder2.setQuote(settings.getShareMessage().replace("#referal_code#", prefs.getString("referralCode", null)));

                builder2.setContentUrl(Uri.parse(settings.getShareMessengerUrl()));

                ShareLinkContent content2 = builder2.build();

                // com.facebook.orca is the Messenger package; when it is missing a toast is shown
                // instead of the dialog.
                if (isAppInstalled("com.facebook.orca"))
                    MessageDialog.show(this, content2);
                else
                    Toast.makeText(this, "App Messenger not install on your device.", Toast.LENGTH_SHORT).show();

                break;
        }

        // Sends one InviteFriends event per click, after the share has been started or declined.
        AnalyticsLogger.log(this, "InviteFriends", object);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any click, since onClick and the header text below both read from it.
        settings = new ConfigStore(this);

        setContentView(R.layout.activity_invite);
        initAdView();

        rateButton = findViewById(R.id.rate_button);
        facebookButton = findViewById(R.id.facebook_button);
        gmailButton = findViewById(R.id.gmail_button);
        smsButton = findViewById(R.id.sms_button);
        whatsappButton = findViewById(R.id.whatsapp_button);
        messengerButton = findViewById(R.id.messenger_button);
        referralText = findViewById(R.id.referral_text);

        SharedPreferences prefs = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        // The header HTML from the config is joined with a formatted string that takes the
        // referral code, and the whole is parsed as HTML.
        referralText.setText(Html.fromHtml(settings.getInviteHeaderHtml()+String.format(getString(R.string.message041), prefs.getString("referralCode", null))));

        rateButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        gmailButton.setOnClickListener(this);
        messengerButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);

        // The SDK is initialised before the CallbackManager and ShareDialog below are created.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        // Share results arrive here through callbackManager; all three outcomes are ignored.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {}

            @Override
            public void onCancel() {}

            @Override
            public void onError(FacebookException error) {}
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }

    /**
     * Looks the banner up in the inflated layout, so it must run after setContentView.
     */
    public final void initAdView(){
        adView = findViewById(R.id.banner_ad_view);
        adView.setAdUnitId(AdUnitIds.inviteBannerId);
        adView.loadAd();
    }
}
