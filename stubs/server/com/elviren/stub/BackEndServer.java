// Replacement for the app's HTTP JSON back end, which cannot be had here. It keeps its state in
// memory, seeded from stubs/server/seed.json, and does the work from what the app sends: accounts
// and tokens, follows, watch later, topics, story views and shares, the feeds, channel lists and
// search, paged with page / last_page / time. It also serves the images its stories and channels
// name, and placeholder bytes for their video files. Tests and the start command run it
// in-process on a port of this machine (localhost).
package com.elviren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers the app's REST calls from in-memory Row lists. handle takes each exchange under the lock
 * on this object, and route splits the path, merges query and form parameters, checks the
 * auth_token header and hands off to one handler per resource. Each handler changes the lists and
 * returns a Reply that handle writes out. A logical clock counts routed requests and stamps
 * watch-later entries and story views, so a paged list can be held to the moment of its first
 * page. Stories, provider lists and search share PAGE_SIZE and the page / last_page / time fields.
 */
public final class BackEndServer {

    public static final int PAGE_SIZE = 6;

    /** A row of the in-memory store: its fields by name. */
    static final class Row extends HashMap<String, Object> {
        int id() {
            return ((Number) get("id")).intValue();
        }

        int num(String key) {
            Object value = get(key);
            return value == null ? -1 : ((Number) value).intValue();
        }

        String str(String key) {
            Object value = get(key);
            return value == null ? "" : value.toString();
        }
    }

    private final HttpServer mServer;
    private final List<Row> mCategories = new ArrayList<Row>();
    private final List<Row> mProviders = new ArrayList<Row>();
    private final List<Row> mGroups = new ArrayList<Row>();
    private final List<Row> mStories = new ArrayList<Row>();
    private final List<Row> mUsers = new ArrayList<Row>();
    private final Map<String, Integer> mTokens = new HashMap<String, Integer>();
    private final List<Row> mFollows = new ArrayList<Row>();
    private final List<Row> mWatchLater = new ArrayList<Row>();
    private final List<Row> mTopics = new ArrayList<Row>();
    private final List<Row> mStoryViews = new ArrayList<Row>();
    private final List<Row> mShares = new ArrayList<Row>();
    private final List<Row> mAdViews = new ArrayList<Row>();
    /**
     * One counter for every id created here (users, follows, topics, views), so no two rows
     * created here share an id.
     */
    private int mNextId = 100;
    /**
     * Logical clock, not wall time: raised once per routed request, stored as "time" on new
     * entries, and sent back by snapshot as a page's "time".
     */
    private long mClock;

    public BackEndServer(String seedFile) throws IOException {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
            load(seed.getJSONArray("categories"), mCategories);
            load(seed.getJSONArray("providers"), mProviders);
            load(seed.getJSONArray("groups"), mGroups);
            load(seed.getJSONArray("stories"), mStories);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Port 0 lets the system choose a free port on localhost; baseUrl reads the chosen one
        // back.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts the server with the seed data file that ships in stubs/. */
    public static BackEndServer start() throws IOException {
        BackEndServer server = new BackEndServer("stubs/server/seed.json");
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    /** Stops answering (a server that is down) and answers again. */
    public synchronized void setDown(boolean down) {
        mDown = down;
    }

    /** Every request gets this HTTP status instead of its answer; 0 for none. */
    public synchronized void setFailureStatus(int status) {
        mFailureStatus = status;
    }

    private boolean mDown;
    private int mFailureStatus;

    private static void load(JSONArray array, List<Row> rows) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Row row = new Row();
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                row.put(key, object.get(key));
            }
            rows.add(row);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        String token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                // Closing without any response makes the client see a dropped connection; route is
                // skipped, so the clock does not move.
                if (mDown) {
                    exchange.close();
                    return;
                }
                // Every path, media and sign-in included, gets the set status with an empty JSON
                // object, and route and the clock are skipped.
                if (mFailureStatus != 0) {
                    reply = new Reply();
                    reply.status = mFailureStatus;
                    reply.body = "{}".getBytes(StandardCharsets.UTF_8);
                } else {
                    reply = route(exchange);
                }
            }
        } catch (JSONException | RuntimeException e) {
            reply = new Reply();
            reply.status = 500;
            reply.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.token != null) {
            exchange.getResponseHeaders().set("auth_token", reply.token);
        }
        // A length of -1 tells HttpExchange there is no body; otherwise the exact byte count is
        // sent.
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        // Leading and trailing slashes are trimmed before splitting: "/stories/12/" gives
        // ["stories", "12"], and "/" gives [""], which ends in the default 404 once signed in.
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if (method.equals("POST") || method.equals("PUT")) {
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        // Raised before the token check, so a 401 or 404 also advances the clock.
        mClock++;
        String root = path[0];
        if (root.equals("media")) {
            return media(path);
        }
        if (root.equals("sessions") && method.equals("POST")) {
            return signIn(params);
        }
        if (root.equals("users") && path.length == 1 && method.equals("POST")) {
            return signUp(params);
        }
        Row user = userFor(exchange.getRequestHeaders().getFirst("auth_token"));
        if (user == null) {
            Reply reply = json(new JSONObject().put("error", "unauthorized"));
            reply.status = 401;
            return reply;
        }
        String id = path.length > 1 ? path[1] : params.get("id");
        switch (root) {
            case "users":
                if (method.equals("PUT")) {
                    return updateUser(user, params);
                }
                if (params.containsKey("account_status")) {
                    return userReply(user, null);
                }
                return feed(user, params);
            case "providers":
                if (path.length == 4 && path[2].equals("categories")) {
                    return storyPage(user, params, where("provider_id", num(path[1]), "category_id", num(path[3])), null);
                }
                if (path.length == 4 && path[2].equals("groups")) {
                    return storyPage(user, params, where("provider_id", num(path[1]), "group_id", num(path[3])), null);
                }
                if (path.length == 2) {
                    Row provider = find(mProviders, num(id));
                    JSONObject extra = new JSONObject();
                    if (provider != null) {
                        extra.put("provider", providerJson(provider));
                    }
                    return storyPage(user, params, where("provider_id", num(id)), extra);
                }
                return params.containsKey("playlist") ? providerList(user, params) : search(user, params, false, true, false);
            case "categories":
                return storyPage(user, params, where("category_id", num(id)), null);
            case "stories":
                if (path.length == 2) {
                    return story(user, params, num(id));
                }
                return search(user, params, true, false, false);
            case "groups":
                return search(user, params, false, false, true);
            case "search":
                return search(user, params, true, true, true);
            case "userto_providers":
                return method.equals("DELETE") ? unfollow(user, params, path.length > 1 ? path[1] : null) : follow(user, params);
            case "userto_stories":
                return watchLater(user, params, method.equals("POST"));
            case "topics":
                return method.equals("DELETE") ? deleteTopic(user, num(id)) : createTopic(user, params);
            case "story_views":
                return storyView(user, params, method.equals("PUT") ? num(id) : -1);
            case "story_shares":
                return record(mShares, user, params);
            case "ad_views":
                return record(mAdViews, user, params);
            default:
                return notFound();
        }
    }

    private static Reply notFound() {
        Reply reply = json(new JSONObject());
        reply.status = 404;
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /**
     * Only the part before the first "-" is parsed, so "12-city-council" gives 12; null, "abc" and
     * "-5" give -1, the "none" value that matches no row created here.
     */
    private static int num(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value.split("-")[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Reply json(JSONObject body) {
        Reply reply = new Reply();
        reply.body = body.toString().getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private static Reply requestData(JSONObject data) throws JSONException {
        return json(new JSONObject().put("request_data", data));
    }

    private static Row find(List<Row> rows, int id) {
        for (Row row : rows) {
            if (row.id() == id) {
                return row;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- users

    private Row userFor(String token) {
        Integer id = token == null ? null : mTokens.get(token);
        return id == null ? null : find(mUsers, id);
    }

    private Reply signIn(Map<String, String> params) throws JSONException {
        String email = params.getOrDefault("user[email]", "").trim();
        for (Row user : mUsers) {
            if (user.str("email").equalsIgnoreCase(email)) {
                if (!user.str("password").equals(params.get("user[password]"))) {
                    return errors("password", "is incorrect");
                }
                return userReply(user, newToken(user));
            }
        }
        return errors("email", "is not registered");
    }

    private Reply signUp(Map<String, String> params) throws JSONException {
        String email = params.getOrDefault("user[email]", "").trim();
        String password = params.getOrDefault("user[password]", "");
        JSONObject errors = new JSONObject();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            errors.put("email", new JSONArray().put("is invalid"));
        }
        for (Row user : mUsers) {
            if (user.str("email").equalsIgnoreCase(email)) {
                errors.put("email", new JSONArray().put("has already been taken"));
            }
        }
        if (password.length() < 6) {
            errors.put("password", new JSONArray().put("is too short (minimum is 6 characters)"));
        }
        if (errors.length() > 0) {
            return json(new JSONObject().put("errors", errors));
        }
        Row user = new Row();
        user.put("id", mNextId++);
        user.put("email", email);
        user.put("password", password);
        copyProfile(user, params);
        mUsers.add(user);
        // A new user starts out following the local channels of the zip code given.
        for (int providerId : localProviders(user, params)) {
            for (Row category : mCategories) {
                addFollow(user, providerId, category.id());
            }
        }
        return userReply(user, newToken(user));
    }

    private Reply updateUser(Row user, Map<String, String> params) throws JSONException {
        if (params.containsKey("user[password]")) {
            if (params.get("user[password]").length() < 6) {
                return errors("password", "is too short (minimum is 6 characters)");
            }
            user.put("password", params.get("user[password]"));
        }
        copyProfile(user, params);
        return userReply(user, null);
    }

    private static void copyProfile(Row user, Map<String, String> params) {
        for (String field : new String[] {"name", "zip", "gender", "birthday"}) {
            String value = params.get("user[" + field + "]");
            if (value != null) {
                user.put(field, value.isEmpty() ? null : value);
            }
        }
    }

    private static Reply errors(String field, String message) throws JSONException {
        return json(new JSONObject().put("errors", new JSONObject().put(field, new JSONArray().put(message))));
    }

    private String newToken(Row user) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user.id());
        return token;
    }

    /** The user JSON, with the token in the auth_token header: a new one, or the user's current one. */
    private Reply userReply(Row user, String token) throws JSONException {
        if (token == null) {
            for (Map.Entry<String, Integer> entry : mTokens.entrySet()) {
                if (entry.getValue() == user.id()) {
                    token = entry.getKey();
                }
            }
        }
        JSONObject profile = new JSONObject()
                .put("user_id", user.id())
                .put("email", user.str("email"))
                .put("name", user.str("name"))
                .put("zip", user.get("zip") == null ? JSONObject.NULL : user.get("zip"))
                .put("gender", user.str("gender"))
                .put("birthday", user.get("birthday") == null ? JSONObject.NULL : user.get("birthday"));
        JSONArray follows = new JSONArray();
        JSONArray providers = new JSONArray();
        List<Integer> followed = new ArrayList<Integer>();
        for (Row follow : mFollows) {
            if (follow.num("user_id") == user.id()) {
                follows.put(new JSONObject().put("id", follow.id()).put("user_id", user.id())
                        .put("provider_id", follow.num("provider_id")).put("category_id", follow.num("category_id")));
                if (!followed.contains(follow.num("provider_id"))) {
                    followed.add(follow.num("provider_id"));
                    providers.put(providerJson(find(mProviders, follow.num("provider_id"))));
                }
            }
        }
        JSONArray categories = new JSONArray();
        for (Row category : mCategories) {
            categories.put(new JSONObject().put("id", category.id()).put("priority", category.num("priority"))
                    .put("category_name", category.str("category_name")));
        }
        JSONArray groups = new JSONArray();
        for (Row group : mGroups) {
            if (followed.contains(group.num("provider_id"))) {
                groups.put(groupJson(group));
            }
        }
        JSONArray topics = new JSONArray();
        for (Row topic : mTopics) {
            if (topic.num("user_id") == user.id()) {
                topics.put(topicJson(topic));
            }
        }
        Reply reply = json(new JSONObject().put("user", profile).put("userto_providers", follows)
                .put("providers", providers).put("categories", categories).put("groups", groups)
                .put("topics", topics));
        reply.token = token;
        return reply;
    }

    // ---------------------------------------------------------------- feeds

    private interface Filter {
        boolean accept(Row story);
    }

    private static Filter where(final Object... pairs) {
        return new Filter() {
            @Override
            public boolean accept(Row story) {
                for (int i = 0; i < pairs.length; i += 2) {
                    if (story.num((String) pairs[i]) != (Integer) pairs[i + 1]) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    private Reply feed(final Row user, Map<String, String> params) throws JSONException {
        String playlist = params.getOrDefault("playlist", "");
        List<Row> stories = new ArrayList<Row>();
        // Entries stamped after this clock are left out: if page 1 answered time "12" and the app
        // sends session_time=12 for page 2, a watch-later entry added at clock 15 stays out.
        long snapshot = snapshot(params);
        switch (playlist) {
            case "2":
                final List<Integer> local = localProviders(user, params);
                stories = select(new Filter() {
                    @Override
                    public boolean accept(Row story) {
                        return local.contains(story.num("provider_id"));
                    }
                });
                break;
            case "4":
                for (Row entry : mWatchLater) {
                    if (entry.num("user_id") == user.id() && ((Number) entry.get("time")).longValue() <= snapshot) {
                        stories.add(0, find(mStories, entry.num("story_id")));
                    }
                }
                break;
            case "5":
                for (Row view : mStoryViews) {
                    Row story = find(mStories, view.num("story_id"));
                    if (view.num("user_id") == user.id() && ((Number) view.get("time")).longValue() <= snapshot) {
                        stories.remove(story);
                        stories.add(0, story);
                    }
                }
                break;
            case "6":
                stories = select(null);
                Collections.sort(stories, new Comparator<Row>() {
                    @Override
                    public int compare(Row a, Row b) {
                        return viewCount(b) - viewCount(a);
                    }
                });
                break;
            case "3":
            case "7":
                stories = select(null);
                break;
            default:
                stories = select(new Filter() {
                    @Override
                    public boolean accept(Row story) {
                        return followRow(user, story.num("provider_id"), story.num("category_id")) != null;
                    }
                });
                break;
        }
        return page(user, params, stories, new JSONObject());
    }

    /** The newest first. */
    private List<Row> select(Filter filter) {
        List<Row> stories = new ArrayList<Row>();
        for (Row story : mStories) {
            if (filter == null || filter.accept(story)) {
                stories.add(story);
            }
        }
        Collections.sort(stories, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                return a.num("hours_ago") - b.num("hours_ago");
            }
        });
        return stories;
    }

    private Reply storyPage(Row user, Map<String, String> params, Filter filter, JSONObject extra) throws JSONException {
        return page(user, params, select(filter), extra == null ? new JSONObject() : extra);
    }

    private Reply story(Row user, Map<String, String> params, int id) throws JSONException {
        final Row story = find(mStories, id);
        if (story == null) {
            return notFound();
        }
        JSONObject data = new JSONObject();
        data.put("story", storyJson(user, story));
        List<Row> similar = select(new Filter() {
            @Override
            public boolean accept(Row other) {
                return other != story && (other.num("category_id") == story.num("category_id")
                        || other.num("provider_id") == story.num("provider_id"));
            }
        });
        return page(user, params, similar, data);
    }

    private long snapshot(Map<String, String> params) {
        try {
            return params.containsKey("session_time") ? Long.parseLong(params.get("session_time")) : mClock;
        } catch (NumberFormatException e) {
            return mClock;
        }
    }

    /** One page of stories in request_data, with page, last_page and time. */
    private Reply page(Row user, Map<String, String> params, List<Row> stories, JSONObject data) throws JSONException {
        int page = Math.max(1, num(params.get("page")));
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(stories.size(), page * PAGE_SIZE); i++) {
            array.put(storyJson(user, stories.get(i)));
        }
        data.put("stories", array);
        return requestData(paging(data, params, page, stories.size()));
    }

    private JSONObject paging(JSONObject data, Map<String, String> params, int page, int total) throws JSONException {
        // last_page turns true once this page reaches the end: 14 stories give false for page 2
        // (12 < 14) and true for page 3 (18 >= 14); a page past the end is empty and true.
        return data.put("page", page).put("last_page", page * PAGE_SIZE >= total)
                .put("time", String.valueOf(snapshot(params)));
    }

    private List<Integer> localProviders(Row user, Map<String, String> params) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Row provider : mProviders) {
            if (!provider.str("scope").equals("local")) {
                continue;
            }
            boolean near;
            if (params.containsKey("latitude") && params.containsKey("longitude")) {
                double dLat = ((Number) provider.get("latitude")).doubleValue() - Double.parseDouble(params.get("latitude"));
                double dLng = ((Number) provider.get("longitude")).doubleValue() - Double.parseDouble(params.get("longitude"));
                // Straight-line distance in degrees: offsets of 0.6 and 0.6 give about 0.85, near;
                // 0.8 and 0.8 give about 1.13, not near.
                near = Math.sqrt(dLat * dLat + dLng * dLng) < 1.0;
            } else {
                near = provider.str("zip").equals(user.str("zip"));
            }
            if (near) {
                ids.add(provider.id());
            }
        }
        return ids;
    }

    private Reply providerList(Row user, Map<String, String> params) throws JSONException {
        String scope = params.get("playlist").equals("1") ? "local" : params.get("playlist").equals("2") ? "national" : "special";
        List<Integer> local = localProviders(user, params);
        List<Row> providers = new ArrayList<Row>();
        for (Row provider : mProviders) {
            if (provider.str("scope").equals(scope) && (!scope.equals("local") || local.contains(provider.id()))) {
                providers.add(provider);
            }
        }
        int page = Math.max(1, num(params.get("page")));
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(providers.size(), page * PAGE_SIZE); i++) {
            array.put(providerJson(providers.get(i)));
        }
        return requestData(paging(new JSONObject().put("providers", array), params, page, providers.size()));
    }

    // ---------------------------------------------------------------- search

    /**
     * Searches the kinds asked for with the query fields; an "id" runs that topic of the user's
     * instead, in one page, and returns the topic. An empty query matches everything.
     */
    private Reply search(Row user, Map<String, String> params, boolean stories, boolean providers, boolean groups)
            throws JSONException {
        Map<String, String> query = params;
        JSONObject data = new JSONObject();
        boolean onePage = false;
        Row topic = find(mTopics, num(params.get("id")));
        if (topic != null && topic.num("user_id") == user.id()) {
            query = new HashMap<String, String>();
            for (String key : new String[] {"search", "country", "state", "city", "zip", "distance", "network", "category_id", "provider", "group"}) {
                query.put(key, topic.str(key));
            }
            data.put("topic", topicJson(topic));
            onePage = true;
        }
        List<Object[]> found = new ArrayList<Object[]>();
        if (stories) {
            for (Row story : select(null)) {
                Row provider = find(mProviders, story.num("provider_id"));
                Row group = find(mGroups, story.num("group_id"));
                int weight = weight(query.get("search"), story.str("title") + " " + story.str("description"));
                if (weight > 0 && matches(query, provider, story.num("category_id"), group)) {
                    found.add(new Object[] {storyJson(user, story).put("weight", weight), "stories"});
                }
            }
        }
        if (providers) {
            for (Row provider : mProviders) {
                int weight = weight(query.get("search"), provider.str("name") + " " + provider.str("description"));
                if (weight > 0 && matches(query, provider, -1, null)) {
                    found.add(new Object[] {providerJson(provider).put("weight", weight), "providers"});
                }
            }
        }
        if (groups) {
            for (Row group : mGroups) {
                int weight = weight(query.get("search"), group.str("group_name") + " " + group.str("description"));
                if (weight > 0 && matches(query, find(mProviders, group.num("provider_id")), -1, group)) {
                    found.add(new Object[] {groupJson(group).put("weight", weight), "groups"});
                }
            }
        }
        int page = onePage ? 1 : Math.max(1, num(params.get("page")));
        // A topic run puts every hit on page 1: size is the hit count, at least 1 so the bounds
        // stay valid with no hits, and last_page is then true.
        int size = onePage ? Math.max(1, found.size()) : PAGE_SIZE;
        data.put("stories", new JSONArray()).put("providers", new JSONArray()).put("groups", new JSONArray());
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            data.getJSONArray((String) found.get(i)[1]).put(found.get(i)[0]);
        }
        return requestData(data.put("page", page).put("last_page", page * size >= found.size())
                .put("time", String.valueOf(snapshot(params))));
    }

    /** How many of the search words the text holds; 1 for an empty search, 0 for no match. */
    private static int weight(String search, String text) {
        if (search == null || search.trim().isEmpty()) {
            return 1;
        }
        int weight = 0;
        // Words split on whitespace and match as lowercase substrings: "city council" against
        // "City Council meets" gives 2.
        for (String word : search.toLowerCase(Locale.US).trim().split("\\s+")) {
            if (text.toLowerCase(Locale.US).contains(word)) {
                weight++;
            }
        }
        return weight;
    }

    private boolean matches(Map<String, String> query, Row provider, int categoryId, Row group) {
        String location = provider == null ? "" : provider.str("location").toLowerCase(Locale.US);
        for (String key : new String[] {"country", "state", "city"}) {
            String value = query.get(key);
            if (value != null && !value.isEmpty() && !location.contains(value.toLowerCase(Locale.US))) {
                return false;
            }
        }
        if (!contains(query.get("zip"), provider == null ? "" : provider.str("zip"))
                || !contains(query.get("provider"), provider == null ? "" : provider.str("name"))
                || !contains(query.get("network"), provider == null ? "" : provider.str("name"))
                || !contains(query.get("group"), group == null ? "" : group.str("group_name"))) {
            return false;
        }
        String category = query.get("category_id");
        return category == null || category.isEmpty() || categoryId == -1 || num(category) == categoryId;
    }

    private static boolean contains(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || value.toLowerCase(Locale.US).contains(wanted.toLowerCase(Locale.US));
    }

    // ---------------------------------------------------------------- actions

    private Row followRow(Row user, int providerId, int categoryId) {
        for (Row follow : mFollows) {
            if (follow.num("user_id") == user.id() && follow.num("provider_id") == providerId
                    && follow.num("category_id") == categoryId) {
                return follow;
            }
        }
        return null;
    }

    private Reply follow(Row user, Map<String, String> params) throws JSONException {
        int providerId = num(params.get("userto_provider[provider_id]"));
        boolean success = find(mProviders, providerId) != null;
        if (success) {
            List<Integer> categories = new ArrayList<Integer>();
            if ("true".equals(params.get("userto_provider[all_categories]"))) {
                for (Row category : mCategories) {
                    categories.add(category.id());
                }
            } else {
                categories.add(num(params.get("userto_provider[category_id]")));
            }
            for (int categoryId : categories) {
                if (find(mCategories, categoryId) != null) {
                    addFollow(user, providerId, categoryId);
                }
            }
        }
        return requestData(new JSONObject().put("success", success));
    }

    private Reply unfollow(Row user, Map<String, String> params, String pathId) throws JSONException {
        boolean success = false;
        int id = num(pathId != null ? pathId : params.get("id"));
        int providerId = num(params.get("userto_provider[provider_id]"));
        String categoryId = params.get("userto_provider[category_id]");
        for (Row follow : new ArrayList<Row>(mFollows)) {
            if (follow.num("user_id") == user.id()
                    && (id != -1 ? follow.id() == id : follow.num("provider_id") == providerId
                            && (categoryId == null || follow.num("category_id") == num(categoryId)))) {
                mFollows.remove(follow);
                success = true;
            }
        }
        return requestData(new JSONObject().put("success", success));
    }

    private Reply watchLater(Row user, Map<String, String> params, boolean add) throws JSONException {
        int storyId = num(params.get("story_id"));
        boolean success = find(mStories, storyId) != null;
        Row existing = null;
        for (Row entry : mWatchLater) {
            if (entry.num("user_id") == user.id() && entry.num("story_id") == storyId) {
                existing = entry;
            }
        }
        if (add && success && existing == null) {
            Row entry = new Row();
            entry.put("user_id", user.id());
            entry.put("story_id", storyId);
            entry.put("time", mClock);
            mWatchLater.add(entry);
        } else if (!add) {
            success = existing != null && mWatchLater.remove(existing);
        }
        return requestData(new JSONObject().put("story_id", storyId).put("success", success));
    }

    private Reply createTopic(Row user, Map<String, String> params) throws JSONException {
        Row topic = new Row();
        topic.put("id", mNextId++);
        topic.put("user_id", user.id());
        for (String key : new String[] {"search", "country", "state", "city", "zip", "distance", "network", "group", "provider"}) {
            topic.put(key, params.getOrDefault("topic[" + key + "]", ""));
        }
        String categoryId = params.getOrDefault("topic[category]", "");
        Row category = find(mCategories, num(categoryId));
        topic.put("category_id", categoryId);
        topic.put("category_name", category == null ? "" : category.str("category_name"));
        topic.put("title", topic.str("search").isEmpty() ? "Topic " + topic.id() : topic.str("search"));
        topic.put("description", "");
        mTopics.add(topic);
        return requestData(new JSONObject().put("success", true).put("topic", topicJson(topic)));
    }

    private Reply deleteTopic(Row user, int id) throws JSONException {
        Row topic = find(mTopics, id);
        boolean success = topic != null && topic.num("user_id") == user.id() && mTopics.remove(topic);
        return requestData(new JSONObject().put("success", success));
    }

    private Reply storyView(Row user, Map<String, String> params, int id) throws JSONException {
        Row view = find(mStoryViews, id);
        if (view == null || view.num("user_id") != user.id()) {
            if (id != -1 || find(mStories, num(params.get("story_id"))) == null) {
                return requestData(new JSONObject());
            }
            view = new Row();
            view.put("id", mNextId++);
            view.put("user_id", user.id());
            view.put("story_id", num(params.get("story_id")));
            view.put("time", mClock);
            mStoryViews.add(view);
        }
        view.put("duration", num(params.get("duration")));
        return requestData(new JSONObject().put("story_view_id", view.id()));
    }

    private Reply record(List<Row> rows, Row user, Map<String, String> params) throws JSONException {
        Row row = new Row();
        row.putAll(params);
        row.put("user_id", user.id());
        rows.add(row);
        return requestData(new JSONObject().put("success", true));
    }

    /** The shares recorded so far, as the app posted them. */
    public synchronized List<Map<String, Object>> shares() {
        // A new list, though its rows are the same objects the server keeps.
        return new ArrayList<Map<String, Object>>(mShares);
    }

    /** A follow made on the server itself, not through the app. */
    public synchronized void followOnServer(String email, int providerId, int categoryId) {
        // The email must match exactly here, unlike sign-in's case-insensitive compare; an unknown
        // email does nothing.
        for (Row user : mUsers) {
            if (user.str("email").equals(email)) {
                addFollow(user, providerId, categoryId);
            }
        }
    }

    private void addFollow(Row user, int providerId, int categoryId) {
        if (followRow(user, providerId, categoryId) == null) {
            Row follow = new Row();
            follow.put("id", mNextId++);
            follow.put("user_id", user.id());
            follow.put("provider_id", providerId);
            follow.put("category_id", categoryId);
            mFollows.add(follow);
        }
    }

    // ---------------------------------------------------------------- JSON of the models

    private int viewCount(Row story) {
        int count = 0;
        for (Row view : mStoryViews) {
            if (view.num("story_id") == story.id()) {
                count++;
            }
        }
        return count;
    }

    private JSONObject storyJson(Row user, Row story) throws JSONException {
        Row provider = find(mProviders, story.num("provider_id"));
        Row category = find(mCategories, story.num("category_id"));
        Row group = find(mGroups, story.num("group_id"));
        String base = baseUrl() + "/media/";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        boolean watchLater = false;
        for (Row entry : mWatchLater) {
            watchLater |= entry.num("user_id") == user.id() && entry.num("story_id") == story.id();
        }
        JSONObject json = new JSONObject()
                .put("id", story.id())
                .put("provider", provider.str("name"))
                .put("provider_id", provider.id())
                .put("provider_logo_url", base + "logo/" + provider.id() + ".png")
                .put("provider_followers", followers(provider) + " Followers")
                .put("category", category == null ? "Uncategorized" : category.str("category_name"))
                .put("category_id", category == null ? 0 : category.id())
                .put("title", story.str("title"))
                .put("description", story.str("description"))
                .put("thumbnail_url", base + "thumb/" + story.id() + ".png")
                .put("poster_url", base + "poster/" + story.id() + ".png")
                .put("video_embed_url", story.containsKey("youtube")
                        ? "https://www.youtube.com/embed/" + story.str("youtube") : JSONObject.NULL)
                .put("video_sd_url", base + "video/" + story.id() + "-sd.mp4")
                .put("video_hd_url", base + "video/" + story.id() + "-hd.mp4")
                .put("location", provider.str("location"))
                .put("more_info_url", "http://" + provider.str("website") + "/" + story.id())
                .put("story_views_count", viewCount(story) + " Views")
                .put("publish_date", format.format(new Date(System.currentTimeMillis() - story.num("hours_ago") * 3600000L)))
                .put("is_watch_later", watchLater);
        if (story.containsKey("duration")) {
            json.put("duration", story.str("duration"));
        }
        if (group != null) {
            json.put("group", group.str("group_name")).put("group_id", group.id());
        }
        return json;
    }

    private int followers(Row provider) {
        List<Integer> users = new ArrayList<Integer>();
        for (Row follow : mFollows) {
            if (follow.num("provider_id") == provider.id() && !users.contains(follow.num("user_id"))) {
                users.add(follow.num("user_id"));
            }
        }
        return users.size();
    }

    private JSONObject providerJson(Row provider) throws JSONException {
        int views = 0;
        for (Row story : mStories) {
            if (story.num("provider_id") == provider.id()) {
                views += viewCount(story);
            }
        }
        return new JSONObject().put("id", provider.id()).put("name", provider.str("name"))
                .put("description", provider.str("description")).put("phone", provider.str("phone"))
                .put("email", provider.str("email")).put("website", provider.str("website"))
                .put("logo_url", baseUrl() + "/media/logo/" + provider.id() + ".png")
                .put("location", provider.str("location")).put("story_views_count", views + " Views")
                .put("followers_count", followers(provider) + " Followers");
    }

    private JSONObject groupJson(Row group) throws JSONException {
        Row provider = find(mProviders, group.num("provider_id"));
        return new JSONObject().put("id", group.id()).put("provider_id", provider.id())
                .put("provider", provider.str("name")).put("group_name", group.str("group_name"))
                .put("description", group.str("description")).put("location", group.str("location"))
                .put("logo_url", baseUrl() + "/media/group/" + group.id() + ".png");
    }

    private static JSONObject topicJson(Row topic) throws JSONException {
        JSONObject json = new JSONObject().put("id", topic.id());
        for (String key : new String[] {"title", "description", "search", "country", "state", "city", "zip",
                "distance", "network", "category_id", "category_name", "provider", "group"}) {
            json.put(key, topic.str(key));
        }
        return json;
    }

    // ---------------------------------------------------------------- media

    /**
     * Images are solid squares whose colour follows the path, so each story and channel has its
     * own; video files are placeholder bytes, as nothing here decodes video.
     */
    private static Reply media(String[] path) {
        Reply reply = new Reply();
        String name = path[path.length - 1];
        if (name.endsWith(".mp4")) {
            reply.contentType = "video/mp4";
            reply.body = new byte[1024];
            return reply;
        }
        // Hash of the whole path, such as "media/thumb/7.png": bits 16-23 give red, 8-15 green and
        // 0-7 blue.
        int hash = String.join("/", path).hashCode();
        reply.contentType = "image/png";
        reply.body = png(48, 48, (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff);
        return reply;
    }

    private static byte[] png(int width, int height, int r, int g, int b) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            // Each scanline starts with filter byte 0, then three bytes per pixel, so 48x48 takes
            // 48 x 145 = 6960 raw bytes.
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = new byte[13];
        header[0] = (byte) (width >> 24); header[1] = (byte) (width >> 16); header[2] = (byte) (width >> 8); header[3] = (byte) width;
        header[4] = (byte) (height >> 24); header[5] = (byte) (height >> 16); header[6] = (byte) (height >> 8); header[7] = (byte) height;
        // Bit depth 8 and colour type 2, truecolour RGB; bytes 10 to 12 stay 0 for the
        // compression, filter and interlace methods.
        header[8] = 8;
        header[9] = 2;
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * PNG chunk layout: data length, four-byte type, data, then a CRC-32 over type and data but
     * not the length.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
