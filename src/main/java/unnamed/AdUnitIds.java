/*
 * Holds one ad unit id string per banner or interstitial slot in public static fields. None is
 * final, so any code can reassign an id at runtime, and every later reader in the same process
 * sees the new value; nothing is persisted.
 */
package unnamed;

/**
 * MoPub ad unit ids of the screens (placeholders).
 */
public class AdUnitIds {
    public static String adUnitId = "YOUR_DAILY_BANNER_UNIT_ID";
    public static String banner = "YOUR_CLICK_EGG_BANNER_UNIT_ID";
    public static String bannerAdUnitId = "YOUR_LUCKY_WHEEL_BANNER_UNIT_ID";
    public static String bannerUnitId = "YOUR_GET_MORE_BANNER_UNIT_ID";
    public static String historyBannerId = "YOUR_HISTORY_BANNER_UNIT_ID";
    public static String inviteBannerId = "YOUR_INVITE_BANNER_UNIT_ID";
    public static String listBannerId = "YOUR_MINI_GAME_BANNER_UNIT_ID";
    public static String interstitial = "YOUR_CLICK_EGG_INTERSTITIAL_UNIT_ID";
    public static String interstitialId = "YOUR_MINI_GAME_INTERSTITIAL_UNIT_ID";
    public static String interstitialUnitId = "YOUR_GET_MORE_INTERSTITIAL_UNIT_ID";
    public static String firstInterstitialUnit = "YOUR_FIRST_INTERSTITIAL_UNIT_ID";
    public static String secondInterstitialUnit = "YOUR_SECOND_INTERSTITIAL_UNIT_ID";
}
