package com.daltabex.earnmoney20.core.reward.model;

/**
 * An operator the number may also be topped up with. Two are the same operator when their slugs
 * match.
 */
public class AltOperator {
    private String slug;
    private String name;
    private String logoImage;

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AltOperator && (slug == null ? ((AltOperator) o).slug == null : slug.equals(((AltOperator) o).slug));
    }

    @Override
    public int hashCode() {
        return slug == null ? 0 : slug.hashCode();
    }
}
