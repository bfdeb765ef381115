// Stand-in for the AdColony ad request entry point (AdColony SDK not served by any registry): no network, every request is filled at once.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class AdRequester {
    public static String lastZoneId;
    public static int requestCount;

    public static boolean request(String zoneId, RewardListener listener) {
        lastZoneId = zoneId;
        requestCount++;
        if (listener == null) {
            return false;
        }
        RewardedAd ad = new RewardedAd(zoneId, listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestFilled(ad));
        return true;
    }
}
