// Stand-in for DataDroid's NetworkConnection (the library is not served): one HTTP call with
// HttpURLConnection. GET and DELETE send the parameters URL-encoded in the query; POST and PUT
// send the post text as a form body. Any 2xx is success; a status of 400 or more, or an I/O
// failure (status -1), is a ConnectionException.
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends one HTTP request put together by the setters. With POST or PUT, the form body is the post
 * text, or the encoded parameters when no text was set; with GET or DELETE, the parameters go in
 * the query. Redirects are not followed, so any status outside 200-299, a 3xx included, is thrown
 * as a ConnectionException carrying the error body.
 */
public final class NetworkConnection {

    public enum Method {
        GET, POST, PUT, DELETE
    }

    public static final class ConnectionResult {
        /** Header names are looked up case-insensitively. */
        public final Map<String, List<String>> headerMap;
        /** Never null. */
        public final String body;

        ConnectionResult(Map<String, List<String>> headerMap, String body) {
            this.headerMap = headerMap;
            this.body = body;
        }
    }

    private static final String UTF8 = "UTF-8";
    private static final int TIMEOUT_MILLIS = 15000;

    private final String mUrl;
    private Method mMethod = Method.GET;
    private Map<String, String> mParameters;
    private Map<String, String> mHeaders;
    private String mPostText;

    public NetworkConnection(Context context, String url) {
        mUrl = url;
    }

    public NetworkConnection setMethod(Method method) {
        mMethod = method;
        return this;
    }

    public NetworkConnection setParameters(Map<String, String> parameters) {
        mParameters = parameters;
        return this;
    }

    public NetworkConnection setHeaderList(Map<String, String> headers) {
        mHeaders = headers;
        return this;
    }

    public NetworkConnection setPostText(String postText, Method method) {
        mPostText = postText;
        mMethod = method;
        return this;
    }

    public ConnectionResult execute() throws ConnectionException {
        HttpURLConnection connection = null;
        try {
            String query = encode(mParameters);
            boolean hasBody = mMethod == Method.POST || mMethod == Method.PUT;
            String url = mUrl;
            if (!hasBody && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(mMethod.name());
            if (mHeaders != null) {
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (hasBody) {
                String text = mPostText != null ? mPostText : query;
                byte[] body = text.getBytes(UTF8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            boolean success = status >= 200 && status < 300;
            String body = read(success ? connection.getInputStream() : connection.getErrorStream());
            if (!success) {
                throw new ConnectionException(body, status);
            }
            Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            return new ConnectionResult(headers, body);
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> parameters) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), UTF8)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), UTF8));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString(UTF8);
    }
}
