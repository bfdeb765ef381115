package com.daltabex.earnmoney20.core.reward.model;

import java.util.List;

/**
 * The data of a Purchase.LookNumber reply: the operator found for the number (or null), the
 * other operators of its country and the country.
 */
public class LookNumber {
    private Operator operator;
    private List<AltOperator> altOperator;
    private Country country;

    public Operator getOperator() {
        return operator;
    }

    public List<AltOperator> getAltOperator() {
        return altOperator;
    }

    public Country getCountry() {
        return country;
    }
}
