// Stand-in for the Vungle SDK error (not served by any registry).
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
