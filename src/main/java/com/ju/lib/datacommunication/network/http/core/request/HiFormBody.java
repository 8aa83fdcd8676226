/*
 * Turns a string map into an url-encoded form body once, at construction, and keeps the map for
 * getContent().
 */
package com.ju.lib.datacommunication.network.http.core.request;

import android.net.Uri;

import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A form body: its fields sent url-encoded as name=value pairs joined by '&'.
 */
public class HiFormBody extends HiRequest.BytesBody {

    /**
     * This is the map instance the caller passed. The body bytes were encoded in the constructor,
     * so later changes to this map show in getContent() but never in what is sent.
     */
    private final HashMap<String, String> mContent;

    public HiFormBody(HashMap<String, String> content) {
        super("application/x-www-form-urlencoded", encode(content));
        mContent = content;
    }

    public HashMap<String, String> getContent() {
        return mContent;
    }

    private static byte[] encode(HashMap<String, String> content) {
        StringBuilder form = new StringBuilder();
        // HashMap iteration order sets the field order, so that order is not fixed. For example
        // {a=1, b=x y} can give "a=1&b=x%20y" or "b=x%20y&a=1".
        for (Map.Entry<String, String> entry : content.entrySet()) {
            // The separator goes only between pairs, so an empty map gives an empty body.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }
}
