/*
 * Serialises a string map as one JSON object, for example {"a":"1"}, in UTF-8 under the content
 * type the caller gives, and keeps the map for getContent().
 */
package com.ju.lib.datacommunication.network.http.core.request;

import com.ju.lib.datacommunication.network.http.core.HiRequest;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * A text body holding its fields as one JSON object, sent under the given content type.
 */
public class HiStringBody extends HiRequest.BytesBody {

    private final HashMap<String, String> mContent;

    public HiStringBody(String contentType, HashMap<String, String> content) {
        // The JSON text is produced once, here, so later edits to the map don't change the body.
        super(contentType, new JSONObject(content).toString().getBytes(StandardCharsets.UTF_8));
        mContent = content;
    }

    public HashMap<String, String> getContent() {
        return mContent;
    }
}
