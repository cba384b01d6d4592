// Stand-in for Google Cast's MediaInfo (no cast device is ever there): it holds its values.
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * Holds what its Builder was given: build() copies every value into final fields, yet
 * getCustomData() is the only getter here; the Builder constructor rejects a null or empty content
 * ID.
 */
public final class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String mContentId;
    private final int mStreamType;
    private final String mContentType;
    private final long mStreamDuration;
    private final MediaMetadata mMetadata;
    private final JSONObject mCustomData;

    MediaInfo(Builder builder) {
        mContentId = builder.mContentId;
        mStreamType = builder.mStreamType;
        mContentType = builder.mContentType;
        mStreamDuration = builder.mStreamDuration;
        mMetadata = builder.mMetadata;
        mCustomData = builder.mCustomData;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public static class Builder {
        final String mContentId;
        int mStreamType;
        String mContentType;
        long mStreamDuration;
        MediaMetadata mMetadata;
        JSONObject mCustomData;

        public Builder(String contentId) {
            if (contentId == null || contentId.isEmpty()) {
                throw new IllegalArgumentException("content ID cannot be empty");
            }
            mContentId = contentId;
        }

        public Builder setStreamType(int streamType) {
            mStreamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setStreamDuration(long streamDuration) {
            mStreamDuration = streamDuration;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mMetadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mCustomData = customData;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
