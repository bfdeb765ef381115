// Stand-in for a Trialpay offer-wall event (Trialpay SDK not served by any registry): no network, fire() closes at once.
package com.trialpay.android;

import android.os.Handler;
import android.os.Looper;

public class TrialpayEvent {
    public final String name;
    public int fireCount;

    public TrialpayEvent(String name) {
        this.name = name;
    }

    public void fire() {
        fireCount++;
        final Trialpay.EventListener listener = Trialpay.eventListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onClosed(this));
        }
    }
}
