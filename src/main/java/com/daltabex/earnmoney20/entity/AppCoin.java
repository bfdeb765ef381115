/*
 * One offer entry, built either from the server's JSON or from a Parcel. Because it is Parcelable,
 * it can travel between Android components inside an Intent or Bundle. The JSON constructor uses
 * opt getters, so a missing key yields an empty string, 0 or false instead of an exception.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.daltabex.earnmoney20.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One offer of the server's App.getListOffers list.
 */
public class AppCoin implements Parcelable {
    public String appCode;
    public String appName;
    public String iconUrl;
    public int coin;
    public String fromAdsNetwork;
    public String url;
    public String campaignId;
    public boolean storeSearch;
    public String guideHtml;

    /**
     * A key holding the wrong type also falls back: optInt on non-numeric text gives 0.
     */
    public AppCoin(JSONObject json) {
        appCode = json.optString("app_code");
        appName = json.optString("app_name");
        iconUrl = json.optString("icon_url");
        coin = json.optInt("coin");
        fromAdsNetwork = json.optString("from_ads_network");
        url = json.optString("url");
        campaignId = json.optString("campaign_id");
        storeSearch = json.optBoolean("store_search");
        guideHtml = json.optString("guide_html");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both methods, or every later field is read shifted.
     */
    public AppCoin(Parcel in) {
        appCode = in.readString();
        appName = in.readString();
        iconUrl = in.readString();
        coin = in.readInt();
        fromAdsNetwork = in.readString();
        url = in.readString();
        campaignId = in.readString();
        // Parcel has no boolean read here, so the flag travels as an int, and any value other than
        // 1 reads back as false.
        storeSearch = in.readInt() == 1;
        guideHtml = in.readString();
    }

    /**
     * The framework finds this field by the name CREATOR to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<AppCoin> CREATOR = new Creator<AppCoin>() {
        @Override
        public AppCoin createFromParcel(Parcel in) {
            return new AppCoin(in);
        }

        @Override
        public AppCoin[] newArray(int size) {
            return new AppCoin[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appCode);
        dest.writeString(appName);
        dest.writeString(iconUrl);
        dest.writeInt(coin);
        dest.writeString(fromAdsNetwork);
        dest.writeString(url);
        dest.writeString(campaignId);
        dest.writeInt(storeSearch ? 1 : 0);
        dest.writeString(guideHtml);
    }

    public String getAppCode() {
        return appCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getCoin() {
        return coin;
    }

    public String getFromAdsNetwork() {
        return fromAdsNetwork;
    }

    public String getUrl() {
        return url;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public boolean isStoreSearch() {
        return storeSearch;
    }

    public String getGuideHtml() {
        return guideHtml;
    }
}
