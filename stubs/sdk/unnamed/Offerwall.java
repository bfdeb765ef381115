// Stand-in for the Supersonic offer wall (Supersonic SDK not served by any registry): no network, showOfferwall() closes at once.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Offerwall {
    public OfferwallListener listener;
    public boolean initialized;
    public String appKey;
    public String userId;
    public int showCount;

    public void setOfferwallListener(OfferwallListener listener) {
        this.listener = listener;
    }

    public void initOfferwall(Activity activity, String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
        initialized = true;
        if (listener != null) {
            listener.onOfferwallInitSuccess();
        }
    }

    public void showOfferwall() {
        showCount++;
        final OfferwallListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onOfferwallClosed());
        }
    }
}
