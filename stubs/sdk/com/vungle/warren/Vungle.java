// Stand-in for the Vungle SDK (not served by any registry): no network, ads load at once and "play" by reporting start and a completed end.
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    public static boolean initialized;
    public static String appId;
    public static VungleSettings settings;
    public static final Set<String> loaded = new HashSet<>();
    public static int playCount;

    public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
        Vungle.appId = appId;
        Vungle.settings = settings;
        initialized = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        if (!initialized) {
            if (callback != null) {
                callback.onError(placementId, new VungleException("Vungle is not initialized"));
            }
            return;
        }
        loaded.add(placementId);
        if (callback != null) {
            callback.onAdLoad(placementId);
        }
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * Ignores adConfig and calls back before returning, whereas Vungle opens its own ad activity
     * and reports these events afterwards.
     */
    public static void playAd(String placementId, Object adConfig, PlayAdCallback callback) {
        if (!loaded.remove(placementId)) {
            if (callback != null) {
                callback.onError(placementId, new VungleException("No ad loaded for " + placementId));
            }
            return;
        }
        playCount++;
        if (callback != null) {
            callback.onAdStart(placementId);
            callback.onAdEnd(placementId, true, false);
        }
    }
}
