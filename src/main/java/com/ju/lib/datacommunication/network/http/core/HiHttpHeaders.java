/*
 * Keeps names and values in two parallel lists, so index i of each belongs to the same header. add
 * appends to both lists, which keeps them aligned for size, getName and getValue.
 */
package com.ju.lib.datacommunication.network.http.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Header names and values in the order added; a name may repeat.
 */
public class HiHttpHeaders {

    private final List<String> mNames = new ArrayList<>();
    private final List<String> mValues = new ArrayList<>();

    /**
     * Package-private, so only classes in core, such as HiResponse.Builder, can append headers.
     */
    void add(String name, String value) {
        mNames.add(name);
        mValues.add(value);
    }

    public int size() {
        return mNames.size();
    }

    public String getName(int index) {
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException.
        return mNames.get(index);
    }

    public String getValue(int index) {
        return mValues.get(index);
    }

    /**
     * The first value of the header, case-insensitive on the name; null when absent.
     */
    public String get(String name) {
        for (int i = 0; i < mNames.size(); i++) {
            // A linear scan in insertion order, so lookup time grows with the number of headers.
            if (mNames.get(i).equalsIgnoreCase(name)) {
                return mValues.get(i);
            }
        }
        return null;
    }
}
