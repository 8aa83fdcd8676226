/*
 * Joins several request bodies into one, built through Builder, which collects a type and an
 * ordered list of parts. contentLength() asks each part for its length and adds them up. writeTo()
 * streams every part in turn into the same output.
 */
package com.ju.lib.datacommunication.network.http.core.request;

import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A body made of parts, sent under the type given to the builder. The parts are written one after
 * the other with no boundary between them: with its one part and "application/octet-stream", as
 * the log uploads use it, the body is exactly that part's bytes.
 */
public class HiMultipartBody extends HiRequest.Body {

    private final String mType;
    private final List<HiRequest.Body> mParts;

    private HiMultipartBody(String type, List<HiRequest.Body> parts) {
        mType = type;
        // The list is copied, then wrapped as unmodifiable, so parts added to the builder after
        // build() never reach this body.
        mParts = Collections.unmodifiableList(new ArrayList<>(parts));
    }

    @Override
    public String contentType() {
        return mType;
    }

    /**
     * The sum of the parts' lengths, or -1 when a part's length is unknown.
     */
    @Override
    public long contentLength() throws IOException {
        // With parts of 3 and 5 bytes the result is 8. One part reporting -1 makes the whole
        // length -1 at once, because a sum with an unknown term is unknown.
        long length = 0;
        for (HiRequest.Body part : mParts) {
            long partLength = part.contentLength();
            if (partLength < 0) {
                return -1;
            }
            length += partLength;
        }
        return length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Parts are written in the order addPart() was called, and nothing is written between
        // them.
        for (HiRequest.Body part : mParts) {
            part.writeTo(out);
        }
    }

    /**
     * The builder keeps its fields across build() calls, so each body it builds holds the parts
     * added up to that moment.
     */
    public static class Builder {
        private String mType;
        private final List<HiRequest.Body> mParts = new ArrayList<>();

        public Builder setType(String type) {
            // The last type set wins, and build() passes it through unchanged.
            mType = type;
            return this;
        }

        public Builder addPart(HiRequest.Body part) {
            mParts.add(part);
            return this;
        }

        public HiMultipartBody build() {
            return new HiMultipartBody(mType, mParts);
        }
    }
}
