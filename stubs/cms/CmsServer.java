/*
 * A stand-in for the app's CMS server, which can't be had here. JDK only (com.sun.net.httpserver).
 *
 * It answers every call of the app's API (net.caldetra.mea.network.core.MeaApi) from its own store,
 * read from a JSON data file (stubs/cms/data.json by default), keeps in memory what the app sends
 * (event ratings, beacon tracking, geofencing roles, finished tasks, PDF export requests, push
 * registrations) and computes its answers: the persons since a timestamp are those changed after
 * it, and each version is computed from the data it stands for, so it changes when that data does.
 *
 * Run by itself:  java stubs/cms/CmsServer.java <port> [dataFile]
 * In-process (tests): new CmsServer(0, Paths.get("stubs/cms/data.json")).start(), then getPort(),
 * getReceived(kind) and changePerson(...); stop() at the end.
 */
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

public class CmsServer {

    /** The kinds of data the app sends, as getReceived(kind) takes them. */
    public static final String RATINGS = "ratings";
    public static final String BEACON_TRACKING = "beaconTracking";
    public static final String GEOFENCING_ROLES = "geofencingRoles";
    public static final String FINISHED_TASKS = "finishedTasks";
    public static final String PDF_EXPORTS = "pdfExports";
    public static final String PUSH_REGISTRATIONS = "pushRegistrations";

    private static final String SESSION_HEADER = "X-Session";

    private final HttpServer mServer;
    private final Map<String, Object> mStore;
    private final Map<String, List<Map<String, Object>>> mReceived = new HashMap<>();
    /** session id -> the user it was given to */
    private final Map<String, Map<String, Object>> mSessions = new HashMap<>();
    private long mLastStamp;

    public CmsServer(int port, Path dataFile) throws IOException {
        mStore = asMap(Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/cms/data.json");
        CmsServer server = new CmsServer(port, dataFile);
        server.start();
        System.out.println("CMS stand-in on http://127.0.0.1:" + server.getPort() + "/ with " + dataFile);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** What the app has sent of this kind, in order, each with the "conventionId" it was sent for. */
    public synchronized List<Map<String, Object>> getReceived(String kind) {
        return new ArrayList<>(mReceived.getOrDefault(kind, new ArrayList<>()));
    }

    /** Changes one field of a person, as an editor in the CMS would; the person counts as changed now. */
    public synchronized void changePerson(long conventionId, long personId, String field, Object value) {
        for (Object person : asList(convention(String.valueOf(conventionId)).get("persons"))) {
            Map<String, Object> p = asMap(person);
            if (((Number) p.get("id")).longValue() == personId) {
                p.put(field, value);
                p.put("changed", nextStamp());
                return;
            }
        }
        throw new IllegalArgumentException("no person " + personId + " in convention " + conventionId);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = route(exchange);
        } catch (HttpError e) {
            status = e.status;
            answer = map("error", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = map("error", e.toString());
        }
        byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }

    private Object route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // ids in the path (the convention, the survey) stand as *
        String route = method + " " + String.join("/", path).replaceAll("(?<=/)\\d+(?=/|$)", "*");

        switch (route) {
            case "GET config":
                return config(globalConfig(), query.get("lang"));
            case "GET versions":
                return map("config", version(globalConfig()));
            case "GET conventions": {
                List<Object> conventions = new ArrayList<>();
                for (Object c : asList(mStore.get("conventions"))) {
                    Map<String, Object> convention = asMap(c);
                    conventions.add(map("id", convention.get("id"), "name", convention.get("name"), "access", convention.get("access")));
                }
                return conventions;
            }
            case "GET conventions/*/config":
                return config(asMap(convention(path[1]).get("config")), query.get("lang"));
            case "GET conventions/*/offline":
                return convention(path[1]).get("offline");
            case "GET conventions/*/versions": {
                Map<String, Object> convention = convention(path[1]);
                return map("config", version(convention.get("config")),
                        "offline", version(convention.get("offline")),
                        "persons", personsVersion(convention));
            }
            case "GET conventions/*/persons":
                return persons(convention(path[1]), query.get("since"));
            case "POST conventions/*/ratings": {
                Map<String, Object> rating = receive(exchange, path[1], RATINGS);
                long value = number(rating, "rating");
                if (value < 1 || value > 5) {
                    throw new HttpError(400, "rating must be 1 to 5");
                }
                return map("status", "ok");
            }
            case "POST conventions/*/beacons/tracking":
                receive(exchange, path[1], BEACON_TRACKING);
                return map("status", "ok");
            case "POST conventions/*/geofencing/roles": {
                Map<String, Object> selection = receive(exchange, path[1], GEOFENCING_ROLES);
                row(convention(path[1]), "roles", number(selection, "roleId"));
                return map("status", "ok");
            }
            case "POST conventions/*/geofencing/tasks": {
                Map<String, Object> task = receive(exchange, path[1], FINISHED_TASKS);
                row(convention(path[1]), "tasks", number(task, "taskId"));
                return map("status", "ok");
            }
            case "POST conventions/*/geofencing/export": {
                Map<String, Object> export = receive(exchange, path[1], PDF_EXPORTS);
                String email = String.valueOf(export.get("email"));
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new HttpError(400, "invalid email");
                }
                row(convention(path[1]), "routes", number(export, "routeId"));
                return map("status", "PDF sent to " + email);
            }
            case "GET conventions/*/surveys/*":
                return survey(convention(path[1]), Long.parseLong(path[3]), query.get("uuid"));
            case "POST push/registration":
                receive(exchange, null, PUSH_REGISTRATIONS);
                return map("status", "ok");
            case "POST session/recover": {
                Map<String, Object> request = asMap(Json.parse(body(exchange)));
                for (Object u : asList(mStore.get("users"))) {
                    Map<String, Object> user = asMap(u);
                    if (user.get("refreshToken").equals(request.get("refreshToken"))) {
                        String session = UUID.randomUUID().toString();
                        mSessions.put(session, user);
                        return map("sessionIdentifier", session);
                    }
                }
                throw new HttpError(403, "unknown refresh token");
            }
            case "GET profile": {
                Map<String, Object> user = mSessions.get(exchange.getRequestHeaders().getFirst(SESSION_HEADER));
                if (user == null) {
                    throw new HttpError(401, "no session");
                }
                return user.get("profile");
            }
            default:
                throw new HttpError(404, "no such call: " + route);
        }
    }

    // ---- answers ----

    private Map<String, Object> globalConfig() {
        return asMap(asMap(mStore.get("global")).get("config"));
    }

    /** A config in one language: its texts in [lang], or in its first language when it has no [lang]. */
    private Map<String, Object> config(Map<String, Object> config, String lang) {
        Map<String, Object> texts = asMap(config.get("texts"));
        if (lang == null || !texts.containsKey(lang)) {
            lang = String.valueOf(asMap(asList(config.get("languages")).get(0)).get("code"));
        }
        return map("version", version(config),
                "languages", config.get("languages"),
                "language", lang,
                "texts", texts.get(lang),
                "colors", config.get("colors"),
                "features", config.get("features"));
    }

    private Map<String, Object> persons(Map<String, Object> convention, String since) {
        long after = since == null || since.isEmpty() ? Long.MIN_VALUE : Long.parseLong(since);
        List<Object> changed = new ArrayList<>();
        for (Object p : asList(convention.get("persons"))) {
            if (number(asMap(p), "changed") > after) {
                changed.add(p);
            }
        }
        return map("timestamp", String.valueOf(nextStamp()), "persons", changed);
    }

    private long personsVersion(Map<String, Object> convention) {
        long version = 0;
        for (Object p : asList(convention.get("persons"))) {
            version = Math.max(version, number(asMap(p), "changed"));
        }
        return version;
    }

    private Map<String, Object> survey(Map<String, Object> convention, long surveyId, String uuid) {
        Map<String, Object> survey = row(convention, "surveys", surveyId);
        return map("open", survey.get("open"), "done", asList(survey.get("answeredBy")).contains(uuid));
    }

    /** Reads the JSON body the app sent and keeps it under [kind]. */
    private Map<String, Object> receive(HttpExchange exchange, String conventionId, String kind) throws IOException {
        if (conventionId != null) {
            convention(conventionId);
        }
        Object parsed = Json.parse(body(exchange));
        if (!(parsed instanceof Map)) {
            throw new HttpError(400, "body must be a JSON object");
        }
        Map<String, Object> received = asMap(parsed);
        if (conventionId != null) {
            received.put("conventionId", Long.parseLong(conventionId));
        }
        mReceived.computeIfAbsent(kind, k -> new ArrayList<>()).add(received);
        return received;
    }

    private Map<String, Object> convention(String id) {
        for (Object c : asList(mStore.get("conventions"))) {
            if (String.valueOf(asMap(c).get("id")).equals(id)) {
                return asMap(c);
            }
        }
        throw new HttpError(404, "no convention " + id);
    }

    /** The row with [id] in the convention's list [name] (its offline data, or its own list). */
    private Map<String, Object> row(Map<String, Object> convention, String name, long id) {
        Object list = convention.containsKey(name) ? convention.get(name) : asMap(convention.get("offline")).get(name);
        for (Object r : asList(list)) {
            if (number(asMap(r), "id") == id) {
                return asMap(r);
            }
        }
        throw new HttpError(404, "no " + name + " " + id);
    }

    /** Computed from the data itself, so it changes exactly when the data does. */
    private static long version(Object data) {
        CRC32 crc = new CRC32();
        crc.update(Json.write(data).getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    /** Milliseconds, but strictly increasing, so a change made right after an answer is after its timestamp. */
    private long nextStamp() {
        mLastStamp = Math.max(System.currentTimeMillis(), mLastStamp + 1);
        return mLastStamp;
    }

    private static long number(Map<String, Object> row, String key) {
        Object value = row.get(key);
        if (!(value instanceof Number)) {
            throw new HttpError(400, key + " must be a number");
        }
        return ((Number) value).longValue();
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A minimal JSON reader and writer: objects are LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) {
                throw new HttpError(400, "trailing characters in JSON at " + json.i);
            }
            return value;
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw new HttpError(400, "unexpected end of JSON");
            }
            char c = s.charAt(i);
            switch (c) {
                case '{': {
                    i++;
                    Map<String, Object> map = new LinkedHashMap<>();
                    space();
                    if (peek('}')) {
                        return map;
                    }
                    do {
                        space();
                        String key = string();
                        space();
                        expect(':');
                        map.put(key, value());
                        space();
                    } while (peek(','));
                    expect('}');
                    return map;
                }
                case '[': {
                    i++;
                    List<Object> list = new ArrayList<>();
                    space();
                    if (peek(']')) {
                        return list;
                    }
                    do {
                        list.add(value());
                        space();
                    } while (peek(','));
                    expect(']');
                    return list;
                }
                case '"':
                    return string();
                default:
                    if (s.startsWith("true", i)) {
                        i += 4;
                        return Boolean.TRUE;
                    }
                    if (s.startsWith("false", i)) {
                        i += 5;
                        return Boolean.FALSE;
                    }
                    if (s.startsWith("null", i)) {
                        i += 4;
                        return null;
                    }
                    return number();
            }
        }

        private Object number() {
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new HttpError(400, "unexpected character in JSON at " + start);
            }
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
            i++;
            return sb.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw new HttpError(400, "expected '" + c + "' in JSON at " + i);
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : asMap(value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    writeString(e.getKey(), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : asList(value)) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else if (value instanceof String) {
                writeString((String) value, sb);
            } else {
                sb.append(value);
            }
        }

        private static void writeString(String str, StringBuilder sb) {
            sb.append('"');
            for (char c : str.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\r': sb.append("\\r"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
