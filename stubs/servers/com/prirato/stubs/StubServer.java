// Shared plumbing of the stand-in servers in this folder (the game API, PlayPusher, the chat
// service and the update file server): an HTTP server on the loopback, requests with paths and
// query names matched case-insensitively, JSON in and out, errors with a "Message" header.
package com.prirato.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class StubServer {

    /** Dates go out as yyyy-MM-dd'T'HH:mm:ss'Z' in UTC. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    protected static final Gson GSON = new GsonBuilder().create();

    private final HttpServer server;
    private final ExecutorService pool;

    /**
     * Starts listening on the loopback; port 0 takes a free port. When a fixed port is taken (by
     * another test JVM on this machine) a free port is used instead: see url().
     */
    protected StubServer(int port) {
        HttpServer s;
        try {
            try {
                s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (java.net.BindException taken) {
                s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = s;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Back to the state of a fresh start (the data file, nothing the app sent). */
    public abstract void reset();

    /** Called one request at a time (synchronized on the server). */
    protected abstract Reply handle(Request req) throws Exception;

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request(ex);
            synchronized (this) {
                reply = handle(req);
            }
        } catch (Fail f) {
            reply = error(f.status, f.getMessage());
        } catch (Exception e) {
            reply = error(500, "The server failed: " + e);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet())
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean empty = reply.body == null || reply.body.length == 0;
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    // region Replies

    public static final class Reply {
        public final int status;
        public final byte[] body;
        public final String type;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    /** A reply that ends the handling of a request with a status and a Message header. */
    public static final class Fail extends RuntimeException {
        final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    protected static Reply json(JsonElement body) {
        String text = body == null ? "null" : GSON.toJson(body);
        return new Reply(200, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    protected static Reply noContent() {
        return new Reply(204, null, null);
    }

    protected static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("Message", message);
        Reply reply = new Reply(status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        reply.headers.put("Message", message);
        return reply;
    }

    // endregion

    // region Requests

    public static final class Request {
        public final String method;
        /** The path without its leading and trailing '/', as sent (decoded). */
        public final String path;
        public final String[] segments;
        public final Map<String, String> query;
        public final byte[] body;
        private final HttpExchange ex;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.US);
            String p = ex.getRequestURI().getRawPath();
            while (p.startsWith("/")) p = p.substring(1);
            while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
            segments = p.isEmpty() ? new String[0] : p.split("/");
            for (int i = 0; i < segments.length; i++) segments[i] = decode(segments[i]);
            path = String.join("/", segments);
            query = parseForm(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                body = out.toByteArray();
            }
        }

        /** True when the path, ignoring case, is the given one. */
        public boolean is(String method, String path) {
            return this.method.equals(method) && this.path.equalsIgnoreCase(path);
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A query parameter, by name ignoring case; null when absent. */
        public String q(String name) {
            return query.get(name.toLowerCase(Locale.US));
        }

        public int qInt(String name, int fallback) {
            String v = q(name);
            if (v == null || v.isEmpty()) return fallback;
            if (v.equalsIgnoreCase("true")) return 1;
            if (v.equalsIgnoreCase("false")) return 0;
            return Integer.parseInt(v);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body as an object (an empty object when there is no body or it is not an object). */
        public JsonObject json() {
            String t = text().trim();
            if (t.isEmpty()) return new JsonObject();
            JsonElement e = new JsonParser().parse(t);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** A form-encoded body, names lower-cased. */
        public Map<String, String> form() {
            return parseForm(text());
        }

        /** The parts of a multipart/form-data body: name to bytes. */
        public Map<String, byte[]> parts() {
            Map<String, byte[]> parts = new LinkedHashMap<>();
            String type = header("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) return parts;
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!m.find()) continue;
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                parts.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
            return parts;
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            map.put(name.toLowerCase(Locale.US), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region JSON helpers (member names looked up exactly, then ignoring case)

    protected static JsonElement get(JsonObject o, String name) {
        if (o == null) return null;
        JsonElement e = o.get(name);
        if (e == null) {
            for (Map.Entry<String, JsonElement> m : o.entrySet())
                if (m.getKey().equalsIgnoreCase(name)) return m.getValue();
        }
        return e;
    }

    protected static String str(JsonObject o, String name) {
        JsonElement e = get(o, name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    protected static int num(JsonObject o, String name) {
        JsonElement e = get(o, name);
        if (e == null || e.isJsonNull()) return 0;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean() ? 1 : 0;
        String s = e.getAsString();
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    protected static double dbl(JsonObject o, String name) {
        JsonElement e = get(o, name);
        if (e == null || e.isJsonNull() || e.getAsString().isEmpty()) return 0;
        return e.getAsDouble();
    }

    protected static boolean bool(JsonObject o, String name) {
        JsonElement e = get(o, name);
        if (e == null || e.isJsonNull()) return false;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        String s = e.getAsString();
        return s.equalsIgnoreCase("true") || (!s.isEmpty() && !s.equals("0") && !s.equalsIgnoreCase("false"));
    }

    /** A deep copy without the server's own members: keys starting with '_', "Password", "Box". */
    protected static JsonObject cleanCopy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            String k = e.getKey();
            if (k.startsWith("_") || k.equals("Password") || k.equals("Box")) continue;
            c.add(k, e.getValue().isJsonObject() ? cleanCopy(e.getValue().getAsJsonObject()) : e.getValue().deepCopy());
        }
        return c;
    }

    protected static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    protected static List<JsonObject> objects(com.google.gson.JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    // endregion

    // region Dates

    public static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /**
     * Reads a date the client sent: ISO with or without milliseconds, with or without 'Z' (no zone
     * is taken as UTC), or MM-dd-yyyy / MM/dd/yyyy. Returns -1 when it is none of these.
     */
    public static long parseDate(String s) {
        if (s == null) return -1;
        String t = s.trim();
        if (t.contains("T")) t = t.replace("Z", "").replaceAll("[+-]\\d\\d:?\\d\\d$", "");
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "MM-dd-yyyy", "MM/dd/yyyy"};
        for (String p : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            Date d = f.parse(t, pos);
            if (d != null && pos.getIndex() == t.length()) {
                if (p.endsWith("SSS")) {
                    String frac = t.substring(t.lastIndexOf('.') + 1);
                    if (frac.length() != 3) continue;
                }
                return d.getTime();
            }
        }
        return -1;
    }

    /** A data-file date: "now", "now+2h", "now-1d", "now+30m", or any date parseDate reads. */
    protected static String dataDate(String s) {
        if (!s.startsWith("now")) return s;
        long t = System.currentTimeMillis() / 1000 * 1000;
        if (s.length() > 3) {
            char unit = s.charAt(s.length() - 1);
            long n = Long.parseLong(s.substring(3, s.length() - 1).replace("+", ""));
            long ms = unit == 'd' ? 86_400_000L : unit == 'h' ? 3_600_000L : 60_000L;
            t += n * ms;
        }
        return date(t);
    }

    // endregion
}
