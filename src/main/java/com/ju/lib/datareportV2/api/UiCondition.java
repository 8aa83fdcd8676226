/*
 * Immutable pair of a condition key and a value, created only inside this package and read through
 * two getters.
 */
package com.ju.lib.datareportV2.api;

public class UiCondition {

    private final String conditionKey;
    private final String conditionVal;

    UiCondition(String conditionKey, String conditionVal) {
        this.conditionKey = conditionKey;
        this.conditionVal = conditionVal;
    }

    public String getConditionKey() {
        return conditionKey;
    }

    public String getConditionVal() {
        return conditionVal;
    }
}
