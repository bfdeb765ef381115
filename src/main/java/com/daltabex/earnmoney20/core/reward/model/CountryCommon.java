/*
 * Read-only values: no setter or constructor assigns name, dial_code or code, so they stay null
 * unless a reflective parser fills them.
 */
package com.daltabex.earnmoney20.core.reward.model;

/**
 * One entry of assets/country.txt.
 */
public class CountryCommon {
    private String name;
    private String dial_code;
    private String code;

    public String getName() {
        return name;
    }

    public String getDial_code() {
        return dial_code;
    }

    public String getCode() {
        return code;
    }
}
