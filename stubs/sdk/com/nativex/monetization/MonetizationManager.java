// Stand-in for the NativeX SDK (not served by any registry): no network, sessions succeed at once and a shown ad is dismissed at once.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEvent;
import com.nativex.monetization.listeners.SessionListener;

public class MonetizationManager {
    public static String appId;
    public static String userId;
    public static boolean sessionCreated;
    public static String lastFetchedPlacement;
    public static int showCount;

    public static void createSession(Context context, String appId, String userId, SessionListener listener) {
        MonetizationManager.appId = appId;
        MonetizationManager.userId = userId;
        sessionCreated = true;
        if (listener != null) {
            listener.createSessionCompleted(true, false, null);
        }
    }

    /**
     * Only records the placement; the listener never gets FETCHED or NO_AD, which NativeX reports
     * after a fetch.
     */
    public static void fetchAd(Activity activity, String placement, OnAdEvent listener) {
        lastFetchedPlacement = placement;
    }

    public static void showReadyAd(Activity activity, String placement, OnAdEvent listener) {
        showCount++;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(AdEvent.DISMISSED, placement));
        }
    }
}
