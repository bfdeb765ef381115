/*
 * Forwards one analytics event to AppsFlyer, converting the JSONObject of values into the Map that
 * its logEvent call takes.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hands each event and its values to AppsFlyer's in-app event call.
 */
public class AnalyticsLogger {
    public static void log(Context context, String event, JSONObject values) {
        // Any exception, including a null values object, is caught and only logged, so the event
        // is dropped without the caller knowing.
        try {
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, values.get(key));
            }
            AppsFlyerLib.getInstance().logEvent(context, event, map);
        } catch (Exception e) {
            Log.e("AnalyticsLogger", e.toString());
        }
    }
}
