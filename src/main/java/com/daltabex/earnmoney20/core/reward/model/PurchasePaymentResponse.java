/*
 * Reply envelope of a purchase payment, with data kept as a raw Gson JsonObject so callers read
 * its fields by name.
 */
package com.daltabex.earnmoney20.core.reward.model;

import com.google.gson.JsonObject;

public class PurchasePaymentResponse {
    private String status;
    private String message;
    private JsonObject data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JsonObject getData() {
        return data;
    }
}
