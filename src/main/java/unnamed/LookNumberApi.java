/*
 * Each method posts a JSON request string through ApiClient.send and has Gson map the reply onto a
 * response class; the two methods differ only in that class. Any exception in sending or parsing
 * is logged and becomes null, so callers must check for null before reading the result.
 */
package unnamed;

import android.util.Log;

import com.daltabex.earnmoney20.core.reward.model.LookNumberResponse;
import com.daltabex.earnmoney20.core.reward.model.PurchasePaymentResponse;
import com.google.gson.Gson;

/**
 * Sends the Purchase requests and reads their replies; null when the call fails.
 */
public class LookNumberApi {

    public LookNumberResponse lookNumber(String json) {
        try {
            return new Gson().fromJson(ApiClient.send(json), LookNumberResponse.class);
        } catch (Exception e) {
            Log.e("LookNumberApi", e.toString());
            return null;
        }
    }

    public PurchasePaymentResponse purchasePayment(String json) {
        try {
            return new Gson().fromJson(ApiClient.send(json), PurchasePaymentResponse.class);
        } catch (Exception e) {
            Log.e("LookNumberApi", e.toString());
            return null;
        }
    }
}
