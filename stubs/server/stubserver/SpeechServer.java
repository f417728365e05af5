// Stand-in replacement of the app's project server, for tests and local runs.
// A small working server on 127.0.0.1 that speaks the API the app's Retrofit client uses
// (data/api/ApiInterface.java). All state lives in memory: users, tokens, task hand-outs,
// submissions and recordings start empty; the starting tasks and offers come from data.tsv.
// Every reply is computed from what was sent before. Only the JDK and Gson are used.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class SpeechServer {
    /** System property with the version that get-app-details/ reports (read on every request). */
    public static final String VERSION_PROPERTY = "stubserver.app_version";
    private static final int SCORE_PER_SUBMIT = 10;
    private static final String[] LEVELS = {"Padawan", "Knight", "Master", "Grand Master"};
    private static SpeechServer shared;
    private static String sharedUrl;

    private static final class Task {
        final String id, type, language, text, audioId;

        Task(String[] row) {   // task, id, type, language, text
            id = row[1]; type = row[2]; language = row[3]; text = row[4]; audioId = "af-" + id;
            if (!Set.of("01", "02", "03", "04").contains(type)) throw new IllegalStateException("data.tsv: bad task type " + type);
        }
    }

    private static final class User {
        String username, email, firstName, lastName, password;
        final Map<String, String> details = new LinkedHashMap<>();   // age, gender, heard-from, language choices
        final Set<String> assigned = new LinkedHashSet<>();          // given, not yet submitted or passed
        final Set<String> done = new LinkedHashSet<>();              // submitted or passed
        final int[] submits = new int[4], passes = new int[4];       // index = task type - 1
        int tasksDone, score;
    }

    private static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final Map<String, Object> body;

        Reply(int code, String key, String message) {
            super(message, null, false, false);
            this.code = code;
            this.body = Map.of(key, message);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final List<String> languages = new ArrayList<>();
    private final List<String> offers = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();          // audio_file_id -> bytes
    private final Map<String, String> fileTypes = new HashMap<>();      // audio_file_id -> content type
    private final Map<String, User> users = new LinkedHashMap<>();      // username -> user
    private final Map<String, String> tokens = new HashMap<>();         // live token -> username
    private final Map<String, byte[]> recordings = new HashMap<>();     // task_id + "/" + username -> bytes
    private final String lastUpdatedOn = LocalDate.now().toString();
    private HttpServer http;

    /** Starts the one server of this class loader on first call; returns its base URL with trailing slash. */
    public static synchronized String startShared() {
        if (sharedUrl == null) {
            try {
                shared = new SpeechServer();
                sharedUrl = shared.start(0);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("stub server could not start", e);
            }
        }
        return sharedUrl;
    }

    /** What the shared server stored for a user through set-age-gender/ and set-user-languages/. */
    public static Map<String, String> details(String username) {
        synchronized (shared) {
            return new HashMap<>(shared.users.get(username).details);
        }
    }

    /** The recording the shared server stored for a task submitted by a user, or null. */
    public static byte[] recording(String taskId, String username) {
        synchronized (shared) {
            return shared.recordings.get(taskId + "/" + username);
        }
    }

    SpeechServer() {
        int n = 0;
        for (String[] row : Wire.loadData()) {
            if (row[0].equals("offer") && row.length >= 2) {
                offers.add(row[1]);
            } else if (row[0].equals("task") && row.length >= 5) {
                Task t = new Task(row);
                tasks.put(t.id, t);
                if (!languages.contains(t.language)) languages.add(t.language);
                if (t.type.equals("03")) {   // speak task: the file behind its id is its text
                    files.put(t.audioId, t.text.getBytes(StandardCharsets.UTF_8));
                    fileTypes.put(t.audioId, "text/plain; charset=utf-8");
                } else {                     // 1 s, 8 kHz tone, a different pitch per task
                    files.put(t.audioId, Wire.wav(330 + 55 * n++, 8000, 1.0));
                    fileTypes.put(t.audioId, "audio/wav");
                }
            }
        }
    }

    /** Binds 127.0.0.1:port (0 = ephemeral) with daemon threads only; returns the base URL. */
    String start(int port) throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-worker");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread starter = new Thread(http::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> f = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            try {
                Wire.form(ex.getRequestURI().getRawQuery(), f);
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    Wire.multipart(body, type, f, parts);
                } else if (body.length > 0) {
                    Wire.form(new String(body, StandardCharsets.UTF_8), f);
                }
            } catch (IllegalArgumentException e) {
                throw new Reply(400, "detail", "Malformed request: " + e.getMessage());
            }
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Object out;
            synchronized (this) {
                out = route(ex, path, f, parts);
            }
            if (out instanceof byte[]) {
                send(ex, 200, fileTypes.getOrDefault(f.get("audio_file_id"), "application/octet-stream"), (byte[]) out);
            } else {
                send(ex, 200, "application/json", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Reply r) {
            send(ex, r.code, "application/json", gson.toJson(r.body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", gson.toJson(Map.of("detail", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Object route(HttpExchange ex, String path, Map<String, String> f, Map<String, byte[]> parts) {
        boolean get = ex.getRequestMethod().equalsIgnoreCase("GET");
        Set<String> gets = Set.of("get-user-info", "get-languages", "get-audio-file", "get-top-performers", "get-offers", "get-app-details");
        Set<String> posts = Set.of("signup", "login", "google-signup", "password_reset", "logout", "get-task-list", "submit-task", "set-age-gender", "set-user-languages");
        if (!gets.contains(path) && !posts.contains(path)) throw new Reply(404, "detail", "Not found.");
        if (gets.contains(path) != get) throw new Reply(405, "detail", "Method \"" + ex.getRequestMethod() + "\" not allowed.");
        switch (path) {
            case "signup": return signup(f);
            case "login": return login(f);
            case "google-signup": return googleSignup(f);
            case "password_reset": return passwordReset(f);
            case "get-top-performers": return topPerformers();
            case "get-offers": return Map.of("offers", offers);
            case "get-app-details": return Map.of("version_number", System.getProperty(VERSION_PROPERTY, "40"), "last_updated_on", lastUpdatedOn);
            case "logout": return logout(ex, f);
            default: break;
        }
        String token = authorize(ex);
        User u = users.get(tokens.get(token));
        switch (path) {
            case "get-user-info": return userJson(u, token);
            case "get-languages": return Map.of("languages", languages);
            case "get-task-list": return taskList(u, f);
            case "get-audio-file": return audioFile(f);
            case "submit-task": return submit(u, f, parts);
            case "set-age-gender": return saveDetails(u, f, "user_age", "user_gender", "user_heardFrom");
            default: return saveDetails(u, f, "pref_lang", "fluent_lang");
        }
    }

    /** The live token from the Authorization header (raw token; a "Token "/"Bearer " prefix is tolerated). */
    private String authorize(HttpExchange ex) {
        for (String value : ex.getRequestHeaders().getOrDefault("Authorization", List.of())) {
            String t = value.trim().replaceFirst("(?i)^(token|bearer)\\s+", "");
            if (tokens.containsKey(t)) return t;
        }
        throw new Reply(401, "detail", "Invalid token.");
    }

    private static String need(Map<String, String> f, String key, String errorKey) {
        String v = f.get(key);
        if (v == null || v.isBlank()) throw new Reply(400, errorKey, "The field '" + key + "' is required.");
        return key.contains("password") ? v : v.trim();
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private User create(Map<String, String> f, String errorKey) {
        User u = new User();
        u.firstName = need(f, "first_name", errorKey);
        u.lastName = f.getOrDefault("last_name", "").trim();
        u.username = need(f, "username", errorKey);
        u.email = need(f, "email", errorKey);
        u.password = need(f, "password", errorKey);
        if (users.containsKey(u.username)) throw new Reply(400, errorKey, "A user with that username already exists.");
        if (byEmail(u.email) != null) throw new Reply(400, errorKey, "A user with that email already exists.");
        users.put(u.username, u);
        return u;
    }

    private Object signup(Map<String, String> f) {
        for (String k : new String[]{"first_name", "last_name", "username", "email", "password", "confirm_password"}) {
            need(f, k, "message");
        }
        if (!f.get("password").equals(f.get("confirm_password"))) {
            throw new Reply(400, "message", "Passwords do not match.");
        }
        User u = create(f, "message");
        return Map.of("message", "User " + u.username + " created.", "username", u.username);
    }

    private Object login(Map<String, String> f) {
        String email = f.get("email"), name = f.get("username"), password = f.get("password");
        if ((email == null || email.isBlank()) && (name == null || name.isBlank()) || password == null || password.isEmpty()) {
            throw new Reply(400, "error", "A username or email and a password are required.");
        }
        User u = email != null && !email.isBlank() ? byEmail(email) : users.get(name.trim());
        if (u == null || !u.password.equals(password)) throw new Reply(400, "error", "Unable to log in with provided credentials.");
        return userJson(u, newToken(u));
    }

    private Object googleSignup(Map<String, String> f) {
        User u = byEmail(need(f, "email", "error"));
        if (u == null) u = create(f, "error");
        return userJson(u, newToken(u));
    }

    private String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.username);
        return token;
    }

    private Object passwordReset(Map<String, String> f) {
        User u = byEmail(need(f, "email", "error"));
        if (u == null) throw new Reply(400, "error", "No user is registered with that email address.");
        return Map.of("message", "Password reset instructions were sent to " + u.email + ".");
    }

    /** Ends the session of the form's token (else of the header's token). */
    private Object logout(HttpExchange ex, Map<String, String> f) {
        String token = f.get("token");
        if (token == null || !tokens.containsKey(token)) token = authorize(ex);
        String username = tokens.remove(token);
        return Map.of("message", "User " + username + " logged out.");
    }

    /** Users ordered for the leaderboard: tasks done, descending; ties by username. */
    private List<User> ranking() {
        List<User> list = new ArrayList<>(users.values());
        list.sort(Comparator.comparingInt((User u) -> -u.tasksDone).thenComparing(u -> u.username));
        return list;
    }

    private Object topPerformers() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (User u : ranking()) {
            String name = (u.firstName + " " + u.lastName).trim();
            Map<String, String> row = new LinkedHashMap<>();
            row.put("rank", String.valueOf(rows.size() + 1));
            row.put("name", name.isEmpty() ? u.username : name);
            row.put("tasks_done", String.valueOf(u.tasksDone));
            rows.add(row);
        }
        return Map.of("rank_list", rows);
    }

    private Map<String, Object> userJson(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("username", u.username);
        m.put("email", u.email);
        m.put("first_name", u.firstName);
        m.put("last_name", u.lastName);
        m.put("token", token);
        String[] kinds = {"text_conversion", "text_verification", "audio_conversion", "audio_verification"};
        for (int i = 0; i < 4; i++) {
            m.put(kinds[i] + "s", u.submits[i]);
            m.put(kinds[i] + "_passes", u.passes[i]);
        }
        m.put("avg_score", u.tasksDone == 0 ? 0.0 : Math.round(100.0 * u.score / u.tasksDone) / 100.0);
        m.put("score", u.score);
        m.put("level", LEVELS[u.tasksDone < 5 ? 0 : u.tasksDone < 15 ? 1 : u.tasksDone < 30 ? 2 : 3]);
        m.put("rank", ranking().indexOf(u) + 1);
        // user_rating: half a star per task submitted, capped at 5 (passes do not count).
        m.put("user_rating", Math.min(5.0, u.tasksDone / 2.0));
        m.put("tasks_done", u.tasksDone);
        m.put("languages", languages);
        return m;
    }

    private Map<String, Object> taskJson(Task t, User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("task_id", t.id);
        m.put("task_type", t.type);
        m.put("language", t.language);
        m.put("username", u.username);
        m.put("text", t.text);
        m.put("audio_file_id", t.audioId);
        return m;
    }

    /** language_list is Java's List.toString, e.g. "[Hindi, Marathi]"; names match case-insensitively. */
    private Object taskList(User u, Map<String, String> f) {
        Set<String> asked = new LinkedHashSet<>();
        for (String s : f.getOrDefault("language_list", "").replaceAll("^\\s*\\[|]\\s*$", "").split(",")) {
            if (!s.isBlank()) asked.add(s.trim().toLowerCase());
        }
        List<Object> assigned = new ArrayList<>(), fresh = new ArrayList<>();
        for (String id : u.assigned) assigned.add(taskJson(tasks.get(id), u));
        for (Task t : tasks.values()) {
            if (asked.contains(t.language.toLowerCase()) && !u.assigned.contains(t.id) && !u.done.contains(t.id)) {
                fresh.add(taskJson(t, u));
            }
        }
        for (Object t : fresh) u.assigned.add((String) ((Map<?, ?>) t).get("task_id"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("new_list", fresh);
        m.put("assigned_list", assigned);
        m.put("username", u.username);
        return m;
    }

    private Object audioFile(Map<String, String> f) {
        String kind = f.get("file_type");
        if (!"audio".equals(kind) && !"text".equals(kind)) throw new Reply(400, "error", "file_type must be 'audio' or 'text'.");
        byte[] bytes = files.get(need(f, "audio_file_id", "error"));
        if (bytes == null) throw new Reply(404, "detail", "Not found.");
        return bytes;
    }

    /** Form submit (SubmitTaskJob) or multipart submit with the recording in part "audio" (UploadAudioJob). */
    private Object submit(User u, Map<String, String> f, Map<String, byte[]> parts) {
        String id = need(f, "task_id", "error"), kind = need(f, "submission_type", "error");
        if (!kind.equals("submit") && !kind.equals("pass")) throw new Reply(400, "error", "submission_type must be 'submit' or 'pass'.");
        if (!u.assigned.contains(id)) throw new Reply(400, "error", "Task " + id + " is not assigned to " + u.username + " or is already done.");
        Task t = tasks.get(id);
        if (parts.containsKey("audio")) recordings.put(id + "/" + u.username, parts.get("audio"));
        u.assigned.remove(id);
        u.done.add(id);
        int i = Integer.parseInt(t.type) - 1;
        boolean submitted = kind.equals("submit");
        if (submitted) u.tasksDone++;
        if (submitted) u.score += SCORE_PER_SUBMIT;
        (submitted ? u.submits : u.passes)[i]++;
        return Map.of("message", "Task " + id + (submitted ? " submitted." : " passed."));
    }

    /** set-age-gender/ and set-user-languages/: every named part must be present; stored on the user. */
    private Object saveDetails(User u, Map<String, String> f, String... keys) {
        for (String k : keys) {
            if (!f.containsKey(k)) throw new Reply(400, "error", "The field '" + k + "' is required.");
        }
        for (String k : keys) u.details.put(k, f.get(k).trim());
        return Map.of("message", "Saved " + String.join(", ", Arrays.asList(keys)) + " for " + u.username + ".");
    }
}
