// Stand-in for the NativeX SDK ad event enum (not served by any registry).
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED,
    NO_AD,
    DISPLAYED,
    DISMISSED,
    ERROR
}
