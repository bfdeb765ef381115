/*
 * Sets up app-wide services as the process starts. attachBaseContext calls StartupHelper.init and
 * starts a background thread that reads the Google advertising ID into a static field and into the
 * "referrer_content" preferences. onCreate then starts the InMobi and MoPub SDKs, and AppsFlyer
 * last; AppsFlyer's listener only writes what it receives to Logcat.
 */
package com.daltabex.earnmoney20;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.inmobi.sdk.InMobiSdk;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

import java.util.Map;

import unnamed.StartupHelper;

public class EMG3_R1_V1_RecreApplication extends MultiDexApplication {
    /**
     * Written by the background thread in attachBaseContext. It keeps its initial value until that
     * lookup succeeds, and keeps it for good if the lookup throws.
     */
    public static String advertisingId = "";

    /**
     * init has to come before start, because start begins tracking with the key and listener
     * registered here. No attribution value is stored, only logged.
     */
    public final void initAppsFlyer() {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Writes one Logcat line per attribute, as key and value.
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // The application instance is passed as the context to both calls.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this);
        AppsFlyerLib.getInstance().start(this);
    }

    @Override
    public void attachBaseContext(final Context context) {
        super.attachBaseContext(context);
        // attachBaseContext is the earliest application callback, so this runs before onCreate
        // starts any SDK.
        StartupHelper.init(this);
        // Fetch the advertising id off the main thread and store it for later requests
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks, so it must run off the main thread. Any
                    // failure, such as Play services being unavailable, goes to the catch and
                    // leaves both the field and the preference unchanged.
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();

                    // Saves the ID as "gaid" so it outlives the process; apply writes to disk
                    // asynchronously.
                    SharedPreferences.Editor spe = getSharedPreferences("referrer_content", Context.MODE_PRIVATE).edit();
                    spe.putString("gaid", advertisingId);
                    spe.apply();
                } catch (Exception e) {
                    Log.e("EarnMoneyApplication", e.toString());
                }
            }
        }).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID", null);
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("AD_UNIT_ID")
                .withLegitimateInterestAllowed(false)
                .build();
        // A null listener means no callback arrives when MoPub finishes initializing.
        MoPub.initializeSdk(this, sdkConfiguration, null);

        initAppsFlyer();
    }
}
