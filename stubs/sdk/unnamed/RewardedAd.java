// Stand-in for an AdColony rewarded ad (AdColony SDK not served by any registry): no network, show() only reports onOpened.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class RewardedAd {
    public final String zoneId;
    public final RewardListener listener;
    public boolean shown;

    public RewardedAd(String zoneId, RewardListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onOpened(this));
        }
        return true;
    }
}
