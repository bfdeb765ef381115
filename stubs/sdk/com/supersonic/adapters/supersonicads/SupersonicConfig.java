// Stand-in for the Supersonic SDK config (not served by any registry): only stores the flag.
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {
    public static SupersonicConfig instance;
    public boolean clientSideCallbacks;

    public static synchronized SupersonicConfig getConfigObj() {
        if (instance == null) {
            instance = new SupersonicConfig();
        }
        return instance;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }
}
