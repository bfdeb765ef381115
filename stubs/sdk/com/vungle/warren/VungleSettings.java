// Stand-in for the Vungle SDK settings (not served by any registry): plain value holder.
package com.vungle.warren;

/**
 * Nothing here checks free space against these values, unlike Vungle, which does so before init
 * and loads.
 */
public class VungleSettings {
    public final long minimumSpaceForAd;
    public final long minimumSpaceForInit;

    public VungleSettings(long minimumSpaceForAd, long minimumSpaceForInit) {
        this.minimumSpaceForAd = minimumSpaceForAd;
        this.minimumSpaceForInit = minimumSpaceForInit;
    }

    public static class Builder {
        public long minimumSpaceForAd;
        public long minimumSpaceForInit;

        public Builder setMinimumSpaceForAd(long bytes) {
            minimumSpaceForAd = bytes;
            return this;
        }

        public Builder setMinimumSpaceForInit(long bytes) {
            minimumSpaceForInit = bytes;
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings(minimumSpaceForAd, minimumSpaceForInit);
        }
    }
}
