// Stand-in for the Adxmi offer-browser settings (Adxmi SDK not served by any registry): only stores the values.
package net.adxmi.android.os;

public class OffersBrowserConfig {
    public static boolean pointsLayoutVisible = true;
    public static String browserTitleText;

    public static void setPointsLayoutVisibility(boolean visible) {
        pointsLayoutVisible = visible;
    }

    public static void setBrowserTitleText(String title) {
        browserTitleText = title;
    }
}
