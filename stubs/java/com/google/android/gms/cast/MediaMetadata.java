// Stand-in for Google Cast's MediaMetadata (no cast device is ever there): it holds its values,
// and dU() gives them as JSON.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * dU() writes metadataType, then each string under the exact key it was put with, in put order,
 * then an images array of url objects; a JSONException becomes IllegalStateException.
 */
public class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";

    private final int mMediaType;
    private final Map<String, String> mValues = new LinkedHashMap<String, String>();
    private final List<WebImage> mImages = new ArrayList<WebImage>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }

    /** The metadata as JSON. */
    public JSONObject dU() {
        JSONObject json = new JSONObject();
        try {
            json.put("metadataType", mMediaType);
            for (Map.Entry<String, String> entry : mValues.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            JSONArray images = new JSONArray();
            for (WebImage image : mImages) {
                images.put(new JSONObject().put("url", String.valueOf(image.getUrl())));
            }
            json.put("images", images);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
