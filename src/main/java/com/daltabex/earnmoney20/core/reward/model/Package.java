package com.daltabex.earnmoney20.core.reward.model;

/**
 * A top-up value of an operator and its price in satoshi.
 */
public class Package {
    private String value;
    private long satoshiPrice;

    public String getValue() {
        return value;
    }

    public long getSatoshiPrice() {
        return satoshiPrice;
    }
}
