/*
 * Stand-in for the app's backend, which cannot be had here.
 *
 * A small working server over com.sun.net.httpserver: plain HTTP on 127.0.0.1:80 and
 * HTTPS on 127.0.0.1:443 (keystore from the "backend.keystore" system property), both
 * serving the app's API under /api/v2/index.php/. It does the real work (users, OTPs,
 * chat rooms, results, ...) on the data read from data.json beside it (or the file named
 * by the "backend.data" system property). Its state is kept in memory while it runs and
 * is reloaded fresh from the file on every start(); nothing is written back.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final String CONTEXT = "/api/v2/index.php/";
    private static final String SMS_SENDER = "TEERCR";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class User {
        int id;
        String name, mobile, apikey, deviceId;
    }

    private static final class Room {
        int id;
        String name, createdAt;
        final Set<Integer> members = new LinkedHashSet<>();
    }

    // ---- in-memory state (guarded by StubServer.class) ----
    private static JSONObject data = new JSONObject();
    private static final TreeMap<Integer, User> users = new TreeMap<>();
    private static final TreeMap<Integer, Room> rooms = new TreeMap<>();
    private static final Map<String, String> otps = new HashMap<>();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    private StubServer() {
    }

    // ---- public API ----

    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            load(Path.of(System.getProperty("backend.data", "stubs/backend/data.json")));
            SSLContext ssl = sslContext(Path.of(System.getProperty("backend.keystore", "target/net/server.p12")));
            executor = Executors.newCachedThreadPool();
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[] {plain, secure}) {
                s.createContext(CONTEXT, StubServer::handle);
                s.setExecutor(executor);
                s.start();
            }
            http = plain;
            https = secure;
        } catch (Exception e) {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            throw new IllegalStateException("Backend stub could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public static synchronized String otpOf(String mobile) {
        return otps.get(mobile);
    }

    public static synchronized String deviceIdOf(String userId) {
        User u = users.get(parseId(userId));
        return u == null ? null : u.deviceId;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stub listening on http://127.0.0.1:80 and https://127.0.0.1:443" + CONTEXT);
        Thread.currentThread().join();
    }

    // ---- setup ----

    private static void load(Path file) throws IOException, JSONException {
        data = new JSONObject(Files.readString(file, StandardCharsets.UTF_8));
        users.clear();
        rooms.clear();
        otps.clear();
        JSONArray us = data.optJSONArray("users");
        for (int i = 0; us != null && i < us.length(); i++) {
            JSONObject o = us.getJSONObject(i);
            User u = new User();
            u.id = o.getInt("id");
            u.name = o.getString("name");
            u.mobile = o.getString("mobile");
            u.apikey = o.getString("apikey");
            users.put(u.id, u);
        }
        JSONArray rs = data.optJSONArray("chat_rooms");
        for (int i = 0; rs != null && i < rs.length(); i++) {
            JSONObject o = rs.getJSONObject(i);
            Room r = new Room();
            r.id = o.getInt("id");
            r.name = o.getString("name");
            r.createdAt = o.getString("created_at");
            JSONArray m = o.optJSONArray("members");
            for (int j = 0; m != null && j < m.length(); j++) {
                r.members.add(m.getInt(j));
            }
            rooms.put(r.id, r);
        }
    }

    private static SSLContext sslContext(Path keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- HTTP plumbing ----

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);

            int status = 200;
            String answer;
            try {
                JSONObject o = route(path, p);
                if (o == null) {
                    status = 404;
                    o = error("Not found");
                }
                answer = o.toString();
            } catch (Exception e) { // JSONException is checked in Android's org.json, unchecked elsewhere
                e.printStackTrace();
                answer = "{\"error\":true,\"message\":\"Internal error\"}";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Answers the request, or null for an unknown path. */
    private static JSONObject route(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "get_started": return getStarted(p.get("name"), p.get("mobile"));
            case "verify_otp": return verifyOtp(p.get("mobile"), p.get("otp"));
            case "version_check": return versionCheck();
            case "results": return results();
            case "common_number": return commonNumber();
            case "dream_number": return dreamNumbers();
            case "chat_room": return chatRoomsOf(p.get("user_id"));
            case "chat_room/users": return roomUsers(p.get("chat_room_id"));
            case "chat_room/add/user": return addUser(p.get("chat_room_id"), p.get("user"));
            case "chat_room/create": return createRoom(p.get("name"), p.get("user_id"), p.get("users"));
            default:
                if (path.startsWith("user/") && path.indexOf('/', 5) < 0) {
                    return setDevice(path.substring(5), p.get("device_id"));
                }
                return null;
        }
    }

    // ---- endpoints ----

    private static synchronized JSONObject getStarted(String name, String mobile) throws JSONException {
        if (isEmpty(name) || isEmpty(mobile)) {
            return error("Name and mobile are required");
        }
        if (!mobile.matches("\\d{10}")) {
            return error("Invalid mobile number, enter your 10 digit mobile number");
        }
        User user = users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.id = users.isEmpty() ? 1 : users.lastKey() + 1;
            user.name = name;
            user.mobile = mobile;
            user.apikey = randomHex(32);
            users.put(user.id, user);
        }
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        otps.put(mobile, otp);
        System.out.println(SMS_SENDER + ": OTP " + otp + " is your Teer Counter verification code");
        return ok().put("profile", profile(user));
    }

    private static synchronized JSONObject verifyOtp(String mobile, String otp) throws JSONException {
        String issued = mobile == null ? null : otps.get(mobile);
        if (issued == null || !issued.equals(otp)) {
            return new JSONObject().put("verified", false).put("message", "Invalid OTP, please try again");
        }
        otps.remove(mobile);
        User user = users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
        return new JSONObject().put("verified", true).put("profile", user == null ? JSONObject.NULL : profile(user));
    }

    private static synchronized JSONObject versionCheck() throws JSONException {
        return new JSONObject()
                .put("min_app_version", data.getInt("min_app_version"))
                .put("latest_app_version", data.getInt("latest_app_version"));
    }

    private static synchronized JSONObject results() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray rs = data.optJSONArray("results");
        for (int i = 0; rs != null && i < rs.length(); i++) {
            out.put(copy(rs.getJSONObject(i), "city", "date", "first_round_time", "first_round",
                    "second_round_time", "second_round"));
        }
        return ok().put("results", out);
    }

    private static synchronized JSONObject commonNumber() throws JSONException {
        return ok().put("common_number", copy(data.getJSONObject("common_number"), "city", "date",
                "direct_1", "house_1", "ending_1", "direct_2", "house_2", "ending_2"));
    }

    private static synchronized JSONObject dreamNumbers() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray ds = data.optJSONArray("dream_numbers");
        for (int i = 0; ds != null && i < ds.length(); i++) {
            out.put(copy(ds.getJSONObject(i), "dream", "direct", "house", "ending"));
        }
        return ok().put("dream_number", out);
    }

    private static synchronized JSONObject chatRoomsOf(String userId) throws JSONException {
        int id = parseId(userId);
        if (!users.containsKey(id)) {
            return error("User not found");
        }
        JSONArray out = new JSONArray();
        for (Room r : rooms.values()) {
            if (r.members.contains(id)) {
                out.put(room(r));
            }
        }
        return ok().put("chatRooms", out);
    }

    private static synchronized JSONObject setDevice(String userId, String deviceId) throws JSONException {
        User user = users.get(parseId(userId));
        if (user == null) {
            return error("User not found");
        }
        if (isEmpty(deviceId)) {
            return error("device_id is required");
        }
        user.deviceId = deviceId;
        return ok();
    }

    private static synchronized JSONObject roomUsers(String roomId) throws JSONException {
        Room room = rooms.get(parseId(roomId));
        if (room == null) {
            return error("Chat room not found");
        }
        JSONArray out = new JSONArray();
        for (int id : room.members) {
            User u = users.get(id);
            if (u != null) {
                out.put(new JSONObject().put("id", String.valueOf(u.id)).put("name", u.name).put("mobile", u.mobile));
            }
        }
        return ok().put("users", out);
    }

    private static synchronized JSONObject addUser(String roomId, String userId) throws JSONException {
        Room room = rooms.get(parseId(roomId));
        if (room == null) {
            return error("Chat room not found");
        }
        int id = parseId(userId);
        if (!users.containsKey(id)) {
            return error("User not found");
        }
        if (!room.members.add(id)) {
            return error("User is already in this chat room");
        }
        return ok().put("message", "User added to the chat room");
    }

    private static synchronized JSONObject createRoom(String name, String userId, String others) throws JSONException {
        if (isEmpty(name)) {
            return error("Chat room name is required");
        }
        int owner = parseId(userId);
        if (!users.containsKey(owner)) {
            return error("User not found");
        }
        Set<Integer> members = new LinkedHashSet<>();
        members.add(owner);
        for (String s : (others == null ? "" : others).split(",")) {
            if (s.isBlank()) {
                continue;
            }
            int id = parseId(s);
            if (!users.containsKey(id)) {
                return error("User " + s.trim() + " not found");
            }
            members.add(id);
        }
        Room room = new Room();
        room.id = rooms.isEmpty() ? 1 : rooms.lastKey() + 1;
        room.name = name;
        room.createdAt = LocalDateTime.now().format(TIME);
        room.members.addAll(members);
        rooms.put(room.id, room);
        return ok().put("chat_room", room(room));
    }

    // ---- helpers ----

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", false);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", true).put("message", message);
    }

    private static JSONObject profile(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("name", u.name).put("mobile", u.mobile).put("apikey", u.apikey);
    }

    private static JSONObject room(Room r) throws JSONException {
        return new JSONObject().put("chat_room_id", String.valueOf(r.id)).put("name", r.name)
                .put("created_at", r.createdAt);
    }

    /** Copies the numeric id and the given fields (as strings) of a data entry. */
    private static JSONObject copy(JSONObject from, String... fields) throws JSONException {
        JSONObject o = new JSONObject().put("id", from.getInt("id"));
        for (String f : fields) {
            o.put(f, from.optString(f, ""));
        }
        return o;
    }

    /** The id in s, or -1 (which no user or room has) if s is missing or not a number. */
    private static int parseId(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String randomHex(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }
}
