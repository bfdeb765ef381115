// Stand-in for the SuperRewards offer-wall entry (SuperRewards SDK not served by any registry): no network, sendReward only records the call.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class Analytics {
    public final String appName;
    public String lastAppKey;
    public String lastUserId;
    public int sendRewardCount;

    public Analytics(Context context, String appName) {
        this.appName = appName;
    }

    public void sendReward(Activity activity, String appKey, String userId) {
        lastAppKey = appKey;
        lastUserId = userId;
        sendRewardCount++;
    }
}
