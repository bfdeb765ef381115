/*
 * Exposes the stored server config through typed getters and two local setters. save copies each
 * key of a config object into the preferences file, choosing the put method from the value's JSON
 * type. Each getter then reads one key with its own default. Type must match across the two: a
 * SharedPreferences getter throws ClassCastException when the key was stored as another type, so
 * whole numbers, fractions and booleans from the server must suit the getter that reads them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The config the server sends at sign-in, kept in SharedPreferences "configApp". Each getter reads
 * the server's key and falls back to a working default.
 */
public class ConfigStore {
    /**
     * A single handle shared by all getters and setters. apply updates the in-memory values before
     * writing to disk, so getters see a save at once.
     */
    public SharedPreferences prefs;

    public ConfigStore(Context context) {
        prefs = context.getSharedPreferences("configApp", Context.MODE_PRIVATE);
    }

    /**
     * Stores every key of the server's config under its own name, with its JSON type.
     */
    public void save(JSONObject config) throws Exception {
        // One editor collects all keys and is committed by a single apply at the end, so an
        // exception part way through writes nothing. Keys absent from the config keep their
        // earlier values.
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A JSON null arrives as JSONObject.NULL and falls to the last branch, so it is stored
            // as the text null.
            Object value = config.get(key);
            // Integer and Long are tested before the general Number branch, so only values with a
            // fractional part become floats. A server value of 4 is stored by putInt, while 4.5 is
            // stored by putFloat.
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else if (value instanceof Number) editor.putFloat(key, ((Number) value).floatValue());
            else editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The text0NN keys hold display strings; each getter returns the stored text, or the English
     * default if the key was never saved.
     */
    public String getShareTitle() {
        return prefs.getString("text077", "Earn Money");
    }

    public String getShareMessage() {
        // The default carries the literal token #referal_code#, spelled as shown; this getter
        // returns it unreplaced.
        return prefs.getString("text078", "Join me and earn coins with Earn Money! Enter my referral code #referal_code# for bonus coins.");
    }

    public String getShareFeedUrl() {
        return prefs.getString("text079", "https://play.google.com/store/apps/details?id=com.daltabex.earnmoney20");
    }

    public String getShareMessengerUrl() {
        return prefs.getString("text080", "https://play.google.com/store/apps/details?id=com.daltabex.earnmoney20");
    }

    public String getShareLinkUrl() {
        return prefs.getString("text081", "https://play.google.com/store/apps/details?id=com.daltabex.earnmoney20");
    }

    public String getInviteHeaderHtml() {
        return prefs.getString("text082", "<b>Invite your friends and earn coins together.</b><br/>");
    }

    public String getDeveloperTitle() {
        return prefs.getString("text091", "Developer");
    }

    public String getStudioName() {
        return prefs.getString("text092", "Earn Money Team");
    }

    public String getPrivacyPolicyTitle() {
        return prefs.getString("text093", "Privacy Policy");
    }

    public String getDeveloperName() {
        return prefs.getString("text094", "support@localhost");
    }

    public String getPrivacyPolicyUrl() {
        return prefs.getString("text095", "http://localhost:8080/privacy");
    }

    /**
     * Returned unparsed; the default holds two comma-separated numbers.
     */
    public String getEggTapsAndCoins() {
        return prefs.getString("text101", "100,10");
    }

    /**
     * Returned unparsed; the default holds eight comma-separated values.
     */
    public String getWheelPrizes() {
        return prefs.getString("text102", "10,20,50,5,100,15,30,25");
    }

    /**
     * Read with getInt, so the server must send a whole number. A value of 4.5 would be saved by
     * putFloat and make this call throw ClassCastException.
     */
    public int getWheelHours() {
        return prefs.getInt("int003", 4);
    }

    public int getDailyLoginBonus() {
        return prefs.getInt("int067", 50);
    }

    public boolean isFreakingMathEnabled() {
        return prefs.getBoolean("bool104", true);
    }

    public boolean isMinesweeperEnabled() {
        return prefs.getBoolean("bool107", true);
    }

    public boolean isGame2048Enabled() {
        return prefs.getBoolean("bool108", true);
    }

    public int getCoinRate() {
        return prefs.getInt("coinRate", 100);
    }

    public int getCoins() {
        return prefs.getInt("coins", 100);
    }

    /**
     * Read with getFloat, which throws for a key stored by putInt or putLong. A server value of
     * 40000 parses as Integer, so it must carry a fractional part, such as 40000.0, to be saved
     * with putFloat.
     */
    public float getBtcRate() {
        return prefs.getFloat("btcRate", 40000f);
    }

    /**
     * Like the other amount getters below, returns an unparsed comma list.
     */
    public String getPaypalAmounts() {
        return prefs.getString("paypalAmounts", "5,10,20");
    }

    public String getRechargeAmounts() {
        return prefs.getString("rechargeAmounts", "10,20,50");
    }

    public String getFirstRechargeAmounts() {
        return prefs.getString("firstRechargeAmounts", "10");
    }

    public int getReferralCodeBonus() {
        return prefs.getInt("referralCodeBonus", 100);
    }

    public int getInviteFriendsBonus() {
        return prefs.getInt("inviteFriendsBonus", 100);
    }

    /**
     * Defaults to false. Most boolean switches here default to true, and only this one,
     * webViewEnabled, updateRequired, forceUpdate and blockRooted start false.
     */
    public boolean isVpnCheckEnabled() {
        return prefs.getBoolean("vpnCheckEnabled", false);
    }

    public boolean isWebViewEnabled() {
        return prefs.getBoolean("webViewEnabled", false);
    }

    public String getWebViewUrls() {
        return prefs.getString("webViewUrls", "");
    }

    public String getWebViewLoadParam() {
        return prefs.getString("webViewLoadParam", "");
    }

    public boolean isShareFacebookEnabled() {
        return prefs.getBoolean("shareFacebookEnabled", true);
    }

    /**
     * Shares its key with setUpdateRequired.
     */
    public boolean isUpdateRequired() {
        return prefs.getBoolean("updateRequired", false);
    }

    public String getUpdatePackageName() {
        return prefs.getString("updatePackageName", "com.daltabex.earnmoney20");
    }

    /**
     * Read with getInt, so a version code above the int range would be saved by putLong and make
     * this call throw.
     */
    public int getUpdateVersionCode() {
        return prefs.getInt("updateVersionCode", 1);
    }

    public String getUpdateTitle() {
        return prefs.getString("updateTitle", "Update available");
    }

    public String getUpdateMessage() {
        return prefs.getString("updateMessage", "A new version of the app is available.");
    }

    public String getUpdatePositiveText() {
        return prefs.getString("updatePositiveText", "Update");
    }

    public String getUpdateNegativeText() {
        return prefs.getString("updateNegativeText", "Later");
    }

    public boolean isForceUpdate() {
        return prefs.getBoolean("forceUpdate", false);
    }

    public String getNativeXAppId() {
        return prefs.getString("nativeXAppId", "YOUR_NATIVEX_APP_ID");
    }

    public String getNativeXPlacement() {
        return prefs.getString("nativeXPlacement", "YOUR_NATIVEX_PLACEMENT");
    }

    public boolean isNativeXEnabled() {
        return prefs.getBoolean("nativeXEnabled", true);
    }

    /**
     * Read with getInt and returned unchecked, as are the other chance values below.
     */
    public int getNativeXChance() {
        return prefs.getInt("nativeXChance", 100);
    }

    public String getNativeXMessage() {
        return prefs.getString("nativeXMessage", "Coins from completed offers are added to your balance within 24 hours.");
    }

    public boolean isAdcolonyEnabled() {
        return prefs.getBoolean("adcolonyEnabled", true);
    }

    public String getAdcolonyZoneId() {
        return prefs.getString("adcolonyZoneId", "YOUR_ADCOLONY_ZONE_ID");
    }

    public int getAdcolonyReward() {
        return prefs.getInt("adcolonyReward", 20);
    }

    public int getAdcolonyDailyLimit() {
        return prefs.getInt("adcolonyDailyLimit", 10);
    }

    public boolean isVungleEnabled() {
        return prefs.getBoolean("vungleEnabled", true);
    }

    public int getVungleReward() {
        return prefs.getInt("vungleReward", 20);
    }

    public int getVungleDailyLimit() {
        return prefs.getInt("vungleDailyLimit", 10);
    }

    public boolean isTrialpayEnabled() {
        return prefs.getBoolean("trialpayEnabled", true);
    }

    public int getTrialpayChance() {
        return prefs.getInt("trialpayChance", 100);
    }

    public String getTrialpayAppKey() {
        return prefs.getString("trialpayAppKey", "YOUR_TRIALPAY_APP_KEY");
    }

    public String getTrialpayMessage() {
        return prefs.getString("trialpayMessage", "Coins from completed offers are added to your balance within 24 hours.");
    }

    public boolean isSupersonicEnabled() {
        return prefs.getBoolean("supersonicEnabled", true);
    }

    public int getSupersonicChance() {
        return prefs.getInt("supersonicChance", 100);
    }

    public String getSupersonicAppKey() {
        return prefs.getString("supersonicAppKey", "YOUR_SUPERSONIC_APP_KEY");
    }

    public String getSupersonicMessage() {
        return prefs.getString("supersonicMessage", "Coins from completed offers are added to your balance within 24 hours.");
    }

    public boolean isSuperRewardEnabled() {
        return prefs.getBoolean("superRewardEnabled", true);
    }

    public int getSuperRewardChance() {
        return prefs.getInt("superRewardChance", 100);
    }

    public String getSuperRewardAppKey() {
        return prefs.getString("superRewardAppKey", "YOUR_SUPERREWARD_APP_KEY");
    }

    public boolean isFanpageEnabled() {
        return prefs.getBoolean("fanpageEnabled", true);
    }

    public String getFanpageId() {
        return prefs.getString("fanpageId", "YOUR_FANPAGE_ID");
    }

    public boolean isDailyLoginEnabled() {
        return prefs.getBoolean("dailyLoginEnabled", true);
    }

    public boolean isAnnecyEnabled() {
        return prefs.getBoolean("annecyEnabled", true);
    }

    public String getAnnecyUrl() {
        return prefs.getString("annecyUrl", "http://localhost:8080/offerwall");
    }

    public boolean isLuckyWheelEnabled() {
        return prefs.getBoolean("luckyWheelEnabled", true);
    }

    public boolean isClickEggEnabled() {
        return prefs.getBoolean("clickEggEnabled", true);
    }

    public boolean isWebsiteEnabled() {
        return prefs.getBoolean("websiteEnabled", true);
    }

    public String getWebsiteUrl() {
        return prefs.getString("websiteUrl", "http://localhost:8080/website");
    }

    public String getWebsiteDescription() {
        return prefs.getString("websiteDescription", "Visit our website and earn coins");
    }

    public boolean isOpenInWebView() {
        return prefs.getBoolean("openInWebView", true);
    }

    public boolean isWaitingGuideEnabled() {
        return prefs.getBoolean("waitingGuideEnabled", true);
    }

    public String getWaitingGuideHtml() {
        // The default carries the literal token #timewaiting#; this getter returns it unreplaced.
        return prefs.getString("waitingGuideHtml", "<p><strong>Install the app, open it and keep it open for #timewaiting# seconds to get coins.</strong></p>");
    }

    /**
     * A float key, like btcRate: a whole-number server value such as 2 is saved by putInt and
     * makes this getFloat throw.
     */
    public float getWaitingMinutes() {
        return prefs.getFloat("waitingMinutes", 2f);
    }

    public String getPartnerGuideHtml() {
        return prefs.getString("partnerGuideHtml", "<p><strong>Install the app and open it to get coins.</strong></p>");
    }

    public String getCampaignGuideHtml() {
        return prefs.getString("campaignGuideHtml", "<p><strong>Install App to get Coins.</strong></p><p>1. Tap Install</p><p>2. Open the app after install</p><p>3. Come back and tap Check</p>");
    }

    /**
     * CoinFormatter.isSecurityRisk checks for the su files only when this returns true.
     */
    public boolean isBlockRooted() {
        return prefs.getBoolean("blockRooted", false);
    }

    /**
     * Returns 0 when nothing was stored. A config key of this name with a value in the int range
     * would be saved by putInt and make getLong throw.
     */
    public long getLastInterstitialTime() {
        return prefs.getLong("lastInterstitialTime", 0);
    }

    /**
     * Writes a local value under a key that save also writes, so a later config containing
     * lastInterstitialTime replaces it.
     */
    public void setLastInterstitialTime(long time) {
        prefs.edit().putLong("lastInterstitialTime", time).apply();
    }

    /**
     * A later save whose config includes updateRequired overwrites this local value.
     */
    public void setUpdateRequired(boolean required) {
        prefs.edit().putBoolean("updateRequired", required).apply();
    }
}
