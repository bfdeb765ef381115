/*
 * Reply envelope of a number lookup: status and message, with the LookNumber details in data.
 */
package com.daltabex.earnmoney20.core.reward.model;

public class LookNumberResponse {
    private String status;
    private String message;
    private LookNumber data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public LookNumber getData() {
        return data;
    }
}
