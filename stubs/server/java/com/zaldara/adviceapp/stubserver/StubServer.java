// Stand-in for the app's REST backend, which can't be had: a small in-memory HTTP server
// (com.sun.net.httpserver + Gson) that speaks the protocol the app's ApiClient is written to.
package com.zaldara.adviceapp.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String JSON = "application/json; charset=utf-8";
    private static final int CALL = 0, COMMENT = 1, TEXT_COMMENT = 2, NORMAL = 0;
    private static final int PAGE = 10;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newFixedThreadPool(4);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StubServer start(Path seedFile, int port) throws IOException {
        return new StubServer(Store.load(seedFile), port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer SEED_JSON [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StubServer s = start(Paths.get(args[0]), port);
        System.out.println("Stub server on http://127.0.0.1:" + s.port() + "/");
    }

    // ---------------------------------------------------------------- plumbing

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: method, decoded path segments, query, headers and body. */
    private final class Req {
        final String method;
        final String[] seg;
        final Map<String, String> query;
        final HttpExchange ex;
        final byte[] body;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.body = body;
            this.method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            String trimmed = path.replaceAll("^/+|/+$", "");
            this.seg = trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
            this.query = parseQuery(ex.getRequestURI().getRawQuery());
        }

        boolean is(String m, String... pattern) {
            if (!method.equals(m) || seg.length != pattern.length) return false;
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(seg[i])) return false;
            }
            return true;
        }

        long id(int i) {
            try {
                return Long.parseLong(seg[i]);
            } catch (NumberFormatException e) {
                throw new ApiError(404, "Not found");
            }
        }

        /** The user id behind the Authorization token, or 401. */
        long caller() {
            String token = ex.getRequestHeaders().getFirst("Authorization");
            Long id = token == null ? null : store.tokens.get(token.trim());
            if (id == null || store.user(id) == null) throw new ApiError(401, "Invalid client token");
            return id;
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!e.isJsonObject()) throw new ApiError(400, "Request body must be a JSON object");
                return e.getAsJsonObject();
            } catch (RuntimeException e) {
                if (e instanceof ApiError) throw e;
                throw new ApiError(400, "Invalid JSON body");
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            Req req = new Req(ex, body);
            synchronized (store) {
                reply = route(req);
            }
        } catch (ApiError e) {
            reply = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, "Internal error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(JsonElement body) {
        return json(200, body);
    }

    private static Reply message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return ok(o);
    }

    private static Reply error(int code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", text);
        return json(code, o);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int intField(JsonObject o, String key, int dflt) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return dflt;
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            throw new ApiError(400, "Field " + key + " must be a number");
        }
    }

    private static boolean boolField(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) throw new ApiError(400, "Field " + key + " is required");
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        String s = p.getAsString().trim();
        if (s.equals("true") || s.equals("1")) return true;
        if (s.equals("false") || s.equals("0")) return false;
        throw new ApiError(400, "Field " + key + " must be true or false");
    }

    private static String required(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) throw new ApiError(400, "Field " + key + " must not be blank");
        return s;
    }

    private static long queryLong(Map<String, String> q, String key) {
        try {
            return Long.parseLong(q.get(key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Query parameter " + key + " must be a number");
        }
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(TIME);
    }

    private static long epoch(String time) {
        return time == null ? 0 : LocalDateTime.parse(time).toEpochSecond(ZoneOffset.UTC);
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Req r) {
        if (r.is("POST", "users", "login")) return login(r);
        if (r.is("POST", "password", "generate")) return passwordGenerate(r);
        if (r.is("GET", "images", "posts", "*")) return png(r.seg[2]);
        if (r.is("GET", "images", "flags", "*") && r.seg[2].endsWith(".png")) return png(r.seg[2]);
        if (r.is("GET", "users", "*", "pic")) return getPic(r.id(1));
        if (r.is("GET", "answers", "*", "recording")) return recording(r.id(1));

        if (r.is("GET", "users", "me")) return profile(r.caller(), r.caller());
        if (r.is("GET", "users", "leaderboard")) return leaderboard(r.caller());
        if (r.is("PUT", "users", "status")) return status(r);
        if (r.is("POST", "users", "pic")) return uploadPic(r);
        if (r.is("GET", "users", "*")) {
            long caller = r.caller();
            return profile(caller, r.id(1));
        }
        if (r.is("POST", "gcm")) return gcm(r);
        if (r.is("GET", "categories")) return categories(r.caller());
        if (r.is("GET", "posts")) return listPosts(r);
        if (r.is("POST", "posts")) return createPost(r);
        if (r.is("GET", "posts", "*")) {
            long caller = r.caller();
            return postDetail(caller, r.id(1));
        }
        if (r.is("PUT", "posts", "*")) return updatePost(r);
        if (r.is("DELETE", "posts", "*")) return deletePost(r);
        if (r.is("PUT", "posts", "*", "upvote")) return upvotePost(r);
        if (r.is("POST", "posts", "*", "textcomment")) return textComment(r);
        if (r.is("PUT", "answers", "*")) return updateAnswer(r);
        if (r.is("DELETE", "answers", "*")) return deleteAnswer(r);
        if (r.is("PUT", "answers", "*", "upvote")) return upvoteAnswer(r);
        throw new ApiError(404, "Not found: " + r.method + " /" + String.join("/", r.seg));
    }

    // ---------------------------------------------------------------- JSON views

    private int questionsCount(long userId) {
        int n = 0;
        for (Store.Post p : store.posts) if (p.creatorUserId == userId && p.postType == NORMAL) n++;
        return n;
    }

    private int answersCount(long userId, boolean acceptedOnly) {
        int n = 0;
        for (Store.Answer a : store.answers) {
            if (a.resolverId == userId && (!acceptedOnly || a.answerStatus >= 5)) n++;
        }
        return n;
    }

    private JsonObject userJson(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("username", u.username);
        o.addProperty("countryId", u.countryId);
        o.addProperty("avatarId", u.avatarId);
        o.addProperty("yob", u.yob);
        o.addProperty("gender", u.gender);
        o.addProperty("fbId", u.fbId);
        o.addProperty("userType", u.userType);
        o.addProperty("questionsCount", questionsCount(u.userId));
        o.addProperty("answersCount", answersCount(u.userId, false));
        o.addProperty("acceptedAnswersCount", answersCount(u.userId, true));
        o.addProperty("createTime", u.createTime);
        o.addProperty("userStatus", u.userStatus);
        o.addProperty("online", u.online);
        return o;
    }

    private JsonObject postJson(Store.Post p, long caller) {
        Store.User c = store.user(p.creatorUserId);
        int calls = 0, comments = 0;
        for (Store.Answer a : store.answers) {
            if (a.postId != p.postId) continue;
            if (a.answerType == CALL) calls++;
            else if (a.answerType == COMMENT || a.answerType == TEXT_COMMENT) comments++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("postId", p.postId);
        o.addProperty("title", p.title);
        o.addProperty("categoryId", p.categoryId);
        o.addProperty("creatorUserId", p.creatorUserId);
        o.addProperty("creatorUserType", c == null ? 0 : c.userType);
        o.addProperty("status", p.status);
        o.addProperty("postType", String.valueOf(p.postType));
        o.addProperty("anonymity", p.anonymity);
        o.addProperty("createTime", p.createTime);
        o.addProperty("updateTime", p.updateTime);
        o.addProperty("callsCount", calls);
        o.addProperty("commentsCount", comments);
        o.addProperty("imageName", p.imageName);
        o.addProperty("upvotesCount", p.upvoters.size());
        o.addProperty("isUpvoted", p.upvoters.contains(caller));
        o.addProperty("creatorName", c == null ? null : c.username);
        o.addProperty("creatorCountryId", c == null ? 0 : c.countryId);
        o.addProperty("creatorAvatarId", c == null ? 0 : c.avatarId);
        o.addProperty("userTitle", p.userTitle);
        return o;
    }

    private JsonObject answerJson(Store.Answer a, long caller) {
        Store.User u = store.user(a.resolverId);
        JsonObject o = new JsonObject();
        o.addProperty("answerId", a.answerId);
        o.addProperty("postId", a.postId);
        o.addProperty("createTime", a.createTime);
        o.addProperty("answerType", String.valueOf(a.answerType));
        o.addProperty("comment", a.comment);
        o.addProperty("answerStatus", String.valueOf(a.answerStatus));
        o.addProperty("resolverId", a.resolverId);
        o.addProperty("resolverUsername", u == null ? null : u.username);
        o.addProperty("resolverCountryId", u == null ? 0 : u.countryId);
        o.addProperty("resolverAvatarId", u == null ? 0 : u.avatarId);
        o.addProperty("duration", a.duration);
        o.addProperty("isUpvoted", a.upvoters.contains(caller));
        o.addProperty("upvotesCount", a.upvoters.size());
        o.addProperty("resolverUserType", u == null ? 0 : u.userType);
        o.addProperty("userTitle", a.userTitle);
        o.addProperty("backgroundColor", a.backgroundColor);
        return o;
    }

    // ---------------------------------------------------------------- users

    private Reply login(Req r) {
        JsonObject b = r.json();
        String username = str(b, "username"), password = str(b, "password");
        for (Store.User u : store.users) {
            if (u.username != null && u.username.equals(username) && u.password != null && u.password.equals(password)) {
                byte[] bytes = new byte[24];
                random.nextBytes(bytes);
                StringBuilder token = new StringBuilder();
                for (byte x : bytes) token.append(String.format("%02x", x));
                store.tokens.put(token.toString(), u.userId);
                JsonObject o = new JsonObject();
                o.addProperty("clientToken", token.toString());
                o.add("user", userJson(u));
                return ok(o);
            }
        }
        throw new ApiError(401, "Invalid username or password");
    }

    private Reply profile(long caller, long userId) {
        Store.User u = store.user(userId);
        if (u == null) throw new ApiError(404, "No user with id " + userId);
        List<JsonObject> activity = new ArrayList<>();
        for (Store.Post p : store.posts) {
            if (p.creatorUserId != userId || p.postType != NORMAL || (p.anonymity == 1 && caller != userId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("postId", p.postId);
            o.addProperty("categoryId", p.categoryId);
            o.addProperty("title", p.title);
            o.addProperty("creatorName", u.username);
            o.addProperty("postType", "question");
            o.addProperty("createTime", p.createTime);
            o.addProperty("creatorUserId", u.userId);
            o.addProperty("creatorUserType", u.userType);
            o.addProperty("creatorCountryId", u.countryId);
            o.addProperty("creatorAvatarId", u.avatarId);
            o.addProperty("score", 0);
            activity.add(o);
        }
        for (Store.Answer a : store.answers) {
            if (a.resolverId != userId) continue;
            Store.Post p = store.post(a.postId);
            if (p == null) continue;
            Store.User c = p.anonymity == 1 ? null : store.user(p.creatorUserId);
            JsonObject o = new JsonObject();
            o.addProperty("postId", p.postId);
            o.addProperty("categoryId", p.categoryId);
            o.addProperty("title", p.title);
            o.addProperty("creatorName", p.anonymity == 1 ? "Anonymous" : c == null ? null : c.username);
            o.addProperty("postType", "answer");
            o.addProperty("answerStatus", a.answerStatus);
            o.addProperty("duration", a.duration);
            o.addProperty("review", a.review);
            o.addProperty("score", a.score);
            o.addProperty("createTime", a.createTime);
            o.addProperty("creatorUserId", c == null ? 0 : c.userId);
            o.addProperty("creatorUserType", c == null ? 0 : c.userType);
            o.addProperty("creatorCountryId", c == null ? 0 : c.countryId);
            o.addProperty("creatorAvatarId", c == null ? 0 : c.avatarId);
            activity.add(o);
        }
        activity.sort(Comparator.comparingLong((JsonObject o) -> epoch(str(o, "createTime"))).reversed());
        JsonArray act = new JsonArray();
        activity.forEach(act::add);
        JsonArray prefs = new JsonArray();
        for (int p : u.preferences) prefs.add(p);
        JsonObject o = new JsonObject();
        o.add("user", userJson(u));
        o.add("preferences", prefs);
        o.add("activity", act);
        return ok(o);
    }

    private Reply leaderboard(long caller) {
        List<Store.User> users = new ArrayList<>(store.users);
        Map<Long, Integer> score = new HashMap<>();
        for (Store.User u : users) score.put(u.userId, answersCount(u.userId, true) + questionsCount(u.userId));
        users.sort(Comparator.comparingInt((Store.User u) -> -score.get(u.userId)).thenComparingLong(u -> u.userId));
        JsonArray a = new JsonArray();
        for (Store.User u : users) a.add(userJson(u));
        return ok(a);
    }

    private Reply status(Req r) {
        Store.User u = store.user(r.caller());
        JsonObject b = r.json();
        if (b.get("userStatus") == null || b.get("userStatus").isJsonNull()) {
            throw new ApiError(400, "Field userStatus is required");
        }
        int s = intField(b, "userStatus", 0);
        if (s < 0 || s > 5) throw new ApiError(400, "userStatus must be between 0 and 5");
        u.userStatus = s;
        u.online = 1;
        return message("Status updated");
    }

    private Reply uploadPic(Req r) {
        Store.User u = store.user(r.caller());
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        byte[] pic = multipartPart(type, r.body, "pic");
        if (pic == null) throw new ApiError(400, "Expected multipart/form-data with a file part named pic");
        u.pic = pic;
        return message("Picture uploaded");
    }

    private Reply getPic(long userId) {
        Store.User u = store.user(userId);
        if (u == null) throw new ApiError(404, "No user with id " + userId);
        if (u.pic == null) throw new ApiError(404, "No picture for user " + userId);
        return new Reply(200, "image/jpeg", u.pic);
    }

    private Reply gcm(Req r) {
        Store.User u = store.user(r.caller());
        u.gcmId = required(r.json(), "gcmId");
        return message("Registered");
    }

    private Reply passwordGenerate(Req r) {
        String email = required(r.json(), "email").trim();
        for (Store.User u : store.users) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                JsonObject o = new JsonObject();
                o.addProperty("code", 200);
                o.addProperty("message", "Password reset mail sent");
                return ok(o);
            }
        }
        throw new ApiError(404, "No user with that email");
    }

    // ---------------------------------------------------------------- categories and posts

    private Reply categories(long caller) {
        JsonArray arr = new JsonArray();
        for (Store.Category c : store.categories) {
            int questions = 0, answers = 0;
            for (Store.Post p : store.posts) {
                if (p.categoryId != c.categoryId) continue;
                if (p.postType == NORMAL) questions++;
                for (Store.Answer a : store.answers) if (a.postId == p.postId) answers++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("categoryId", c.categoryId);
            o.addProperty("categoryName", c.categoryName);
            o.addProperty("questionCount", questions);
            o.addProperty("answerCount", answers);
            o.addProperty("isPreferred", false);
            arr.add(o);
        }
        return ok(arr);
    }

    private Reply listPosts(Req r) {
        long caller = r.caller();
        Long category = r.query.containsKey("categoryId") ? queryLong(r.query, "categoryId") : null;
        Long creator = r.query.containsKey("creatorUserId") ? queryLong(r.query, "creatorUserId") : null;
        Long after = r.query.containsKey("after") ? queryLong(r.query, "after") : null;
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : store.posts) {
            if (category != null && p.categoryId != category) continue;
            if (creator != null && p.creatorUserId != creator) continue;
            if (after != null && epoch(p.updateTime) >= after) continue;
            list.add(p);
        }
        list.sort(Comparator.comparingLong((Store.Post p) -> epoch(p.updateTime))
                .thenComparingLong(p -> p.postId).reversed());
        JsonArray arr = new JsonArray();
        for (Store.Post p : list.subList(0, Math.min(PAGE, list.size()))) arr.add(postJson(p, caller));
        return ok(arr);
    }

    private Reply createPost(Req r) {
        long caller = r.caller();
        JsonObject b = r.json();
        String title = required(b, "title").trim();
        int categoryId = intField(b, "categoryId", 0);
        boolean known = false;
        for (Store.Category c : store.categories) known |= c.categoryId == categoryId;
        if (!known) throw new ApiError(400, "Unknown categoryId " + categoryId);
        Store.Post p = new Store.Post();
        p.postId = store.nextPostId();
        p.title = title;
        p.categoryId = categoryId;
        p.creatorUserId = caller;
        p.postType = NORMAL;
        p.anonymity = intField(b, "anonymity", 0) == 1 ? 1 : 0;
        p.imageName = str(b, "imageName");
        p.createTime = p.updateTime = now();
        p.status = 0;
        p.userTitle = "";
        p.upvoters = new java.util.LinkedHashSet<>();
        store.posts.add(p);
        return ok(postJson(p, caller));
    }

    private Store.Post existingPost(long id) {
        Store.Post p = store.post(id);
        if (p == null) throw new ApiError(404, "No post with id " + id);
        return p;
    }

    private Store.Answer existingAnswer(long id) {
        Store.Answer a = store.answer(id);
        if (a == null) throw new ApiError(404, "No answer with id " + id);
        return a;
    }

    private Reply postDetail(long caller, long id) {
        Store.Post p = existingPost(id);
        List<Store.Answer> list = new ArrayList<>();
        for (Store.Answer a : store.answers) if (a.postId == id) list.add(a);
        list.sort(Comparator.comparingLong((Store.Answer a) -> epoch(a.createTime)).thenComparingLong(a -> a.answerId));
        JsonArray arr = new JsonArray();
        for (Store.Answer a : list) arr.add(answerJson(a, caller));
        JsonObject o = postJson(p, caller);
        o.add("answers", arr);
        return ok(o);
    }

    private Reply updatePost(Req r) {
        long caller = r.caller();
        Store.Post p = existingPost(r.id(1));
        if (p.creatorUserId != caller) throw new ApiError(403, "Only the creator may edit this post");
        p.title = required(r.json(), "title").trim();
        p.updateTime = now();
        return message("Post updated");
    }

    private Reply deletePost(Req r) {
        long caller = r.caller();
        Store.Post p = existingPost(r.id(1));
        if (p.creatorUserId != caller) throw new ApiError(403, "Only the creator may delete this post");
        store.posts.remove(p);
        store.answers.removeIf(a -> a.postId == p.postId);
        return message("Post deleted");
    }

    private Reply upvote(java.util.Set<Long> upvoters, long caller, boolean up) {
        if (up) upvoters.add(caller);
        else upvoters.remove(caller);
        JsonObject o = new JsonObject();
        o.addProperty("message", up ? "Upvoted" : "Upvote removed");
        o.addProperty("upvotesCount", upvoters.size());
        return ok(o);
    }

    private Reply upvotePost(Req r) {
        long caller = r.caller();
        Store.Post p = existingPost(r.id(1));
        return upvote(p.upvoters, caller, boolField(r.json(), "isUpvote"));
    }

    private Reply textComment(Req r) {
        long caller = r.caller();
        Store.Post p = existingPost(r.id(1));
        String comment = required(r.json(), "comment").trim();
        Store.Answer a = new Store.Answer();
        a.answerId = store.nextAnswerId();
        a.postId = p.postId;
        a.answerType = TEXT_COMMENT;
        a.comment = comment;
        a.answerStatus = 5;
        a.resolverId = caller;
        a.createTime = now();
        a.upvoters = new java.util.LinkedHashSet<>();
        a.userTitle = "";
        a.backgroundColor = "#CDA578";
        store.answers.add(a);
        p.updateTime = a.createTime;
        JsonObject o = new JsonObject();
        o.addProperty("answerId", a.answerId);
        return ok(o);
    }

    private Reply updateAnswer(Req r) {
        long caller = r.caller();
        Store.Answer a = existingAnswer(r.id(1));
        if (a.resolverId != caller) throw new ApiError(403, "Only the author may edit this answer");
        a.comment = required(r.json(), "comment").trim();
        return message("Comment updated");
    }

    private Reply deleteAnswer(Req r) {
        long caller = r.caller();
        Store.Answer a = existingAnswer(r.id(1));
        if (a.resolverId != caller) throw new ApiError(403, "Only the author may delete this answer");
        store.answers.remove(a);
        return message("Comment deleted");
    }

    private Reply upvoteAnswer(Req r) {
        long caller = r.caller();
        Store.Answer a = existingAnswer(r.id(1));
        return upvote(a.upvoters, caller, boolField(r.json(), "isUpvote"));
    }

    // ---------------------------------------------------------------- generated media

    private Reply recording(long answerId) {
        Store.Answer a = store.answer(answerId);
        if (a == null || a.answerType != COMMENT) throw new ApiError(404, "No recording for answer " + answerId);
        int rate = 8000, samples = rate * Math.max(1, a.duration);
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        byte[] silence = new byte[samples];
        Arrays.fill(silence, (byte) 0x80);
        b.put(silence);
        return new Reply(200, "audio/wav", b.array());
    }

    private static Reply png(String name) {
        int size = 64, rgb = name.hashCode() & 0xFFFFFF;
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(Deflater.BEST_COMPRESSION))) {
            d.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(size).putInt(size)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- multipart

    /** Body bytes of the multipart/form-data part with the given name, or null. */
    private static byte[] multipartPart(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) return null;
        String boundary = null;
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring(9).trim();
                if (boundary.length() >= 2 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) return null;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return null;
            int headersEnd = indexOf(body, blank, start);
            if (headersEnd < 0) return null;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + blank.length;
            int dataEnd = indexOf(body, nextDelim, dataStart);
            if (dataEnd < 0) return null;
            for (String line : headers.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:") && l.matches(".*;\\s*name=\"?" + name + "\"?(;.*|\\s*)$")) {
                    return Arrays.copyOfRange(body, dataStart, dataEnd);
                }
            }
            pos = dataEnd + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
