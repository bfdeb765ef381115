/*
 * Read-only operator record of a lookup reply: slug, name, number, logo image, currency and its
 * list of Package top-ups. Only getters exist, so a reflective parser must fill the fields.
 */
package com.daltabex.earnmoney20.core.reward.model;

import java.util.List;

public class Operator {
    private String slug;
    private String name;
    private String number;
    private String logoImage;
    private String currency;
    private List<Package> packages;

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public String getCurrency() {
        return currency;
    }

    public List<Package> getPackages() {
        return packages;
    }
}
