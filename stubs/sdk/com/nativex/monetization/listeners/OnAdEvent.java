// Stand-in for the NativeX SDK ad event listener (not served by any registry).
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;

public interface OnAdEvent {
    void onEvent(AdEvent event, String message);
}
