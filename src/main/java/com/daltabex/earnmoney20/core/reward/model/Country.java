/*
 * Country data of a lookup reply; only alpha2 has a getter.
 */
package com.daltabex.earnmoney20.core.reward.model;

public class Country {
    private String alpha2;
    private String name;

    public String getAlpha2() {
        return alpha2;
    }
}
