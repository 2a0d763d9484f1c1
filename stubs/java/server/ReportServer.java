/*
 * Every request reaches handle through the one "/" context, and handle answers 404 with no body
 * for any path and method it does not list. Each answered request is recorded, and notifyAll wakes
 * await, which rechecks in a loop until the count-th match arrives or the time runs out. A
 * rejection still gets HTTP status 200 and differs only in the JSON "code", so HttpClient.post
 * passes it to onSuccess. Session ids live only in this instance's memory, so a record carrying an
 * id from another run gets code 1. startForSdks must run before the SDK calls, since HttpClient
 * reads "sdk.api.host" on each request.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the report servers that the SDKs post to (the crash reporter's and the performance
 * monitor's), which can't be had here. It serves their paths on 127.0.0.1, records and prints each
 * request, and answers from what it got: form reports need a project_id, /performance/init needs
 * baseData and issues a session id, and a performance record needs a session id that it issued.
 * Run it on its own with: java -cp target/classes server.ReportServer PORT
 */
public class ReportServer {
    private static final Pattern SESSION_ID = Pattern.compile("\"sessionId\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern BASE_DATA = Pattern.compile("\"baseData\"\\s*:\\s*\\{");

    /**
     * One request: its path, its form or query fields (a JSON body is kept under "body"), and the
     * code it was answered.
     */
    public static class Record {
        public final String path;
        public final Map<String, String> fields;
        public final int code;

        Record(String path, Map<String, String> fields, int code) {
            this.path = path;
            this.fields = fields;
            this.code = code;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(path).append(" code=").append(code);
            for (Map.Entry<String, String> field : fields.entrySet()) {
                String value = String.valueOf(field.getValue()).replace('\n', ' ');
                builder.append("\n    ").append(field.getKey()).append(" = ")
                        .append(value.length() > 160 ? value.substring(0, 160) + "…" : value);
            }
            return builder.toString();
        }
    }

    private final HttpServer server;
    private final List<Record> records = new ArrayList<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    /**
     * Port 0 takes a free one.
     */
    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public ReportServer start() {
        server.start();
        System.out.println("[report-server] listening on " + url());
        return this;
    }

    /**
     * Starts on a free port and points the SDKs at it through "sdk.api.host".
     */
    public static ReportServer startForSdks() throws IOException {
        ReportServer reportServer = new ReportServer(0).start();
        System.setProperty("sdk.api.host", reportServer.url());
        return reportServer;
    }

    public void stop() {
        System.clearProperty("sdk.api.host");
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Record> records(String path) {
        List<Record> result = new ArrayList<>();
        for (Record record : records) {
            if (record.path.equals(path)) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Waits up to timeoutMs for the count-th request to path and returns it, or null.
     */
    public synchronized Record await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Record> found;
        while ((found = records(path)).size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
        return found.get(count - 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = read(exchange.getRequestBody());
        Map<String, String> fields;
        String answer;
        int code;
        if ("POST".equals(method) && (path.equals("/collect/exception_start.gif")
                || path.equals("/exception/crash-report") || path.equals("/exception/error-report"))) {
            fields = parseForm(body);
            code = isEmpty(fields.get("project_id")) ? 1 : 0;
            answer = "{\"code\":" + code + ",\"msg\":\"" + (code == 0 ? "ok" : "project_id missing") + "\"}";
        } else if ("POST".equals(method) && path.equals("/performance/init")) {
            fields = new LinkedHashMap<>();
            fields.put("body", body);
            code = BASE_DATA.matcher(body).find() ? 0 : 1;
            if (code == 0) {
                String sessionId = UUID.randomUUID().toString();
                sessions.add(sessionId);
                answer = "{\"code\":0,\"data\":{\"session_id\":\"" + sessionId + "\",\"server_time\":\""
                        + System.currentTimeMillis() + "\"}}";
            } else {
                answer = "{\"code\":1,\"msg\":\"baseData missing\"}";
            }
        } else if ("GET".equals(method) && path.equals("/collect/performance_data.gif")) {
            fields = parseForm(exchange.getRequestURI().getRawQuery());
            Matcher matcher = SESSION_ID.matcher(String.valueOf(fields.get("performance_data")));
            code = matcher.find() && sessions.contains(matcher.group(1)) ? 0 : 1;
            answer = "{\"code\":" + code + ",\"msg\":\"" + (code == 0 ? "ok" : "unknown session") + "\"}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Record record = new Record(path, fields, code);
        synchronized (this) {
            records.add(record);
            notifyAll();
        }
        System.out.println("[report-server] " + method + " " + record);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (isEmpty(text)) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static void main(String[] args) throws IOException {
        new ReportServer(Integer.parseInt(args[0])).start();
    }
}
