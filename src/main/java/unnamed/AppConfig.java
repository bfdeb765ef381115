/*
 * Process-wide mutable settings: debug and session flags, offerwall ids, enable switches with
 * chance values, and a VPN check endpoint. Every field is static and non-final, so changes are
 * shared by all code at once. Nothing here is saved, so a restart brings back these initial
 * values.
 */
package unnamed;

/**
 * Static settings and flags shared by the screens.
 */
public class AppConfig {
    public static boolean debug = false;
    public static String lastRequest = "";
    public static boolean sessionActive = true;
    public static boolean canRefreshSession = true;
    public static long referralWindowDays = 7;

    public static String cpaleadPubId = "YOUR_CPALEAD_PUB_ID";
    public static String cpaleadGateId = "YOUR_CPALEAD_GATE_ID";
    public static String cpaleadPassword = "YOUR_CPALEAD_PASSWORD";
    public static boolean cpaleadEnabled = true;
    /**
     * Chance values are plain ints with no range check here.
     */
    public static int cpaleadChance = 100;

    public static boolean adxmiEnabled = true;
    public static int adxmiChance = 100;
    public static String adxmiMessage = "Coins from completed offers are added to your balance within 24 hours.";

    public static String vungleAppId = "YOUR_VUNGLE_APP_ID";
    public static String vunglePlacementId = "YOUR_VUNGLE_PLACEMENT_ID";

    public static String vpnCheckUrl = "https://check.getipintel.net/check.php";
}
