// Stand-in for the Adxmi offer-wall manager (Adxmi SDK not served by any registry): no network, the wall dialog closes at once.
package net.adxmi.android.os;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OffersManager {
    public static OffersManager instance;
    public String customUserId;
    public boolean usingServerCallBack;
    public int showCount;

    public static synchronized OffersManager getInstance(Context context) {
        if (instance == null) {
            instance = new OffersManager();
        }
        return instance;
    }

    public void setCustomUserId(String userId) {
        customUserId = userId;
    }

    public void setUsingServerCallBack(boolean using) {
        usingServerCallBack = using;
    }

    public void showOffersWallDialog(Activity activity, OffersWallDialogListener listener) {
        showCount++;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onDialogClose());
        }
    }
}
