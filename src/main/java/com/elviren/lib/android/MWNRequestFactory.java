/*
 * Builds DataDroid Request objects from an integer request type and a map of string parameters.
 * The integer codes here are the values MWNRequestService switches on to pick an operation, so
 * each must stay distinct and match a case there. For POST requests, every parameter except "id"
 * is packed into one URL-encoded post_data value; otherwise each parameter becomes its own request
 * field.
 */
package com.elviren.lib.android;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * The RequestFactory class is a class containing static utility methods in order to ease the creation of {@link Request}s.
 *
 */
public final class MWNRequestFactory {

    // The "UTF-8" charset
    private static final String UTF8_CHARSET = "UTF-8";

    /**
     * Authentication and NEW_USER are the only types the service lets run without first waiting
     * for a user token.
     */
    public static final int REQUEST_TYPE_AUTHENTICATION = 0;

    public static final int REQUEST_TYPE_TRENDING = 1;
    public static final int REQUEST_TYPE_LATEST = 2;
    
    public static final int REQUEST_TYPE_CATEGORY = 3;
    /**
     * Sent by IntentHandlerService as a POST with a story_id parameter.
     */
    public static final int REQUEST_TYPE_ADD_WATCH_LATER = 4;
    public static final int REQUEST_TYPE_REMOVE_WATCH_LATER = 5;

    public static final int REQUEST_TYPE_PROVIDERS_SPECIAL_INTEREST = 7;
    public static final int REQUEST_TYPE_PROVIDERS_NATIONAL = 8;
    public static final int REQUEST_TYPE_PROVIDERS_LOCAL = 9;
    
    public static final int REQUEST_TYPE_CREATE_USERTO_PROVIDER = 10;
    public static final int REQUEST_TYPE_DELETE_USERTO_PROVIDER = 11;
    
    public static final int REQUEST_TYPE_STORY = 12;
    
    public static final int REQUEST_TYPE_CREATE_TOPIC = 13;
    public static final int REQUEST_TYPE_DELETE_TOPIC = 14;
    
    public static final int REQUEST_TYPE_EDIT_TOPIC = 15;

    public static final int REQUEST_TYPE_NEW_USER = 16;
    public static final int REQUEST_TYPE_UPDATE_USER = 17;
    
    public static final int REQUEST_TYPE_NEW_STORY_VIEW = 18;
    public static final int REQUEST_TYPE_UPDATE_STORY_VIEW = 19;
    public static final int REQUEST_TYPE_AD_VIEW = 20;
    public static final int REQUEST_TYPE_STORY_SHARE = 21;
    
    public static final int REQUEST_TYPE_USER_HOME = 39;
    public static final int REQUEST_TYPE_USER_LOCAL_HEADLINES = 40;
    public static final int REQUEST_TYPE_USER_WATCH_LATER = 41;
    public static final int REQUEST_TYPE_USER_UNIVERSAL_HEADLINES = 42;
    public static final int REQUEST_TYPE_USER_HISTORY = 43;
    
    public static final int REQUEST_TYPE_USER_CATEGORY = 44;
    
    public static final int REQUEST_TYPE_USER_ACCOUNT_INFO = 45;
    public static final int REQUEST_TYPE_PROVIDER = 46;
    
    public static final int REQUEST_TYPE_PROVIDER_CATEGORY = 47;
    public static final int REQUEST_TYPE_PROVIDER_GROUP = 48;
    
    public static final int REQUEST_TYPE_SEARCH_ALL = 49;
    public static final int REQUEST_TYPE_SEARCH_PROVIDER = 50;
    public static final int REQUEST_TYPE_SEARCH_GROUP = 51;
    public static final int REQUEST_TYPE_SEARCH_STORY = 52;

    public static final String BUNDLE_EXTRA_ERROR_MESSAGE = "com.elviren.android.extra.errorMessage";
    public static final String BUNDLE_EXTRA_GROUP = "com.elviren.android.extra.group";
    public static final String BUNDLE_EXTRA_GROUPS_LIST = "com.elviren.android.extra.groupsList";
    public static final String BUNDLE_EXTRA_LAST_PAGE = "com.elviren.android.extra.lastPage";
    public static final String BUNDLE_EXTRA_PAGE_NUMBER = "com.elviren.android.extra.pageNumber";
    
    public static final String BUNDLE_EXTRA_PROVIDER = "com.elviren.android.extra.provider";
    public static final String BUNDLE_EXTRA_PROVIDERS_LIST = "com.elviren.android.extra.providersList";
    public static final String BUNDLE_EXTRA_SEARCH_ITEM_LIST = "com.elviren.android.extra.searchItemList";
    public static final String BUNDLE_EXTRA_SESSION_TIME = "com.elviren.android.extra.sessionTime";
    
    public static final String BUNDLE_EXTRA_STORIES_LIST = "com.elviren.android.extra.storiesList";
    public static final String BUNDLE_EXTRA_STORY = "com.elviren.android.extra.story";
    
    public static final String BUNDLE_EXTRA_TOPIC = "com.elviren.android.extra.topic";
    public static final String BUNDLE_EXTRA_TOPICS_LIST = "com.elviren.android.extra.topicsList";
    

    /**
     * Creates a new {@link Request} for the given request type and using the given parameters.
     *
     * @param requestType The type of request to create.
     * @param params The {@link HashMap} containing the parameters to add to the request.
     * @return The created {@link Request}.
     */
    public static Request newRequest(int requestType, HashMap<String, String> params, boolean httpPost) {
        // The request type is stored on the Request so the service can map it back to an
        // operation.
        Request request = new Request(requestType);
        // Turns on DataDroid's in-memory caching of this request's result.
        request.setMemoryCacheEnabled(true);
        // Each entry is removed from params as it is read, so the caller's map is empty
        // afterwards; reusing it for a second request yields one with no parameters.
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        if (httpPost) {
        	List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        	Map.Entry<String, String> entry;
            while (it.hasNext()) {
                entry = it.next();
                it.remove();
                // The key "id" is kept as a plain request field even in POST mode; for example
                // {id=7, name=a} gives field id=7 and post_data "name=a".
                if (entry.getKey().equals("id")) {
                    request.put(entry.getKey().toString(), entry.getValue().toString());
                } else {
                	postData.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue().toString()));
                }
            }
            // Pairs are joined as key=value with & and percent-encoded in UTF-8; their order
            // follows HashMap iteration, which is not defined.
            request.put("post_data", URLEncodedUtils.format(postData, UTF8_CHARSET));

        } else {
        	// For non-POST requests, every parameter, "id" included, is copied unchanged onto the
        	// request.
        	while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                it.remove();
                request.put(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        return request;
    }

    /**
     * Private constructor. This class must not be instanciated as only static methods are in it.
     */
    private MWNRequestFactory() {
        // Nothing to do.
    }
}
