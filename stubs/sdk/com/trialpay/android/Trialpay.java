// Stand-in for the Trialpay SDK (not served by any registry): no network, only stores its settings and listener.
package com.trialpay.android;

import android.app.Activity;

public class Trialpay {
    public static boolean verbose;
    public static String appKey;
    public static String sid;
    public static EventListener eventListener;

    public interface EventListener {
        boolean shouldOpen(TrialpayEvent event);

        void openFlow(TrialpayEvent event, String flowUrl);

        void onClosed(TrialpayEvent event);

        void onUnavailable(TrialpayEvent event);
    }

    public static void setVerbosity(boolean verbose) {
        Trialpay.verbose = verbose;
    }

    /**
     * Only stores the key and ignores the activity, whereas Trialpay starts its SDK here.
     */
    public static void initApp(Activity activity, String appKey) {
        Trialpay.appKey = appKey;
    }

    public static void setSid(String sid) {
        Trialpay.sid = sid;
    }

    public static TrialpayEvent createEvent(String name) {
        return new TrialpayEvent(name);
    }

    public static void setEventListener(EventListener listener) {
        eventListener = listener;
    }
}
