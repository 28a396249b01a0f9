// Stand-in for the app's back-end servers (app server, /svc/phone services, attendance, file upload, log report), on 127.0.0.1.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** HTTP plumbing of the stand-in server; the endpoints are in {@link Api}. */
public class StubServer {
    static final ObjectMapper MAPPER = new ObjectMapper();

    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Api api;

    private StubServer(Api api) {
        this.api = api;
    }

    /** Starts on 127.0.0.1:port with the state seeded from data.json. */
    public static StubServer start(int port) throws IOException {
        return start(port, new int[0]);
    }

    /** Same endpoints on more ports (e.g. 9084, where the log report is sent). */
    public static StubServer start(int port, int... morePorts) throws IOException {
        StubServer s = new StubServer(new Api(MAPPER.readTree(dataFile())));
        s.bind(port);
        for (int p : morePorts) {
            s.bind(p);
        }
        return s;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        executor.shutdownNow();
    }

    /** The last verification code sent to a mobile number or email address (the server "sends" it to its log). */
    public String lastCode(String target) {
        return api.lastCode(target);
    }

    /** The chat messages (Msg) pushed to the app message service, oldest first. */
    public List<JsonNode> pushed() {
        return api.pushed();
    }

    /** The feedback texts the given user (Uid) has sent, oldest first. */
    public List<String> feedback(String uid) {
        return api.feedback(uid);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int[] more = new int[Math.max(0, args.length - 1)];
        for (int i = 1; i < args.length; i++) {
            more[i - 1] = Integer.parseInt(args[i]);
        }
        start(port, more);
        System.out.println("stub server on 127.0.0.1:" + port + (more.length > 0 ? " " + Arrays.toString(more) : ""));
    }

    private static File dataFile() {
        String data = System.getProperty("stub.server.data");
        return data != null ? new File(data) : serverFile("data.json");
    }

    /** A file under stubs/server/. */
    static File serverFile(String name) {
        File f = new File("stubs/server/" + name);
        if (!f.exists()) {
            try { // from target/test-classes back to the module
                File classes = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                f = new File(classes.getParentFile().getParentFile(), "stubs/server/" + name);
            } catch (Exception e) {
                throw new IllegalStateException(name + " not found", e);
            }
        }
        return f;
    }

    private void bind(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = Req.parse(ex);
            synchronized (api) {
                reply = api.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
        ex.close();
    }

    /** A reply: status, content type, body. */
    record Reply(int status, String type, byte[] body) {
        static Reply json(Object o) {
            try {
                return new Reply(200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(o));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An uploaded file. */
    record Part(String fileName, String type, byte[] data) {
    }

    /** A parsed request: query, form (urlencoded or multipart), JSON body, files, cookies. */
    static final class Req {
        String method, path, host;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>(), cookies = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        JsonNode json;

        /** Form field, else query parameter. */
        String p(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        /** "http://host[:port]" as the client addressed this server. */
        String base() {
            return "http://" + host;
        }

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.host = ex.getRequestHeaders().getFirst("Host");
            if (r.host == null) {
                r.host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            }
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.query);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    int i = c.indexOf('=');
                    if (i > 0) {
                        r.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
                    }
                }
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (type.startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
                if (m.find()) {
                    parseMultipart(body, m.group(1), r);
                }
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
            } else if (body.length > 0 && (type.contains("json") || body[0] == '{')) {
                r.json = MAPPER.readTree(body);
            }
            return r;
        }

        private static void parseUrlEncoded(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                try {
                    into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    into.put(k, v);
                }
            }
        }

        private static void parseMultipart(byte[] body, String boundary, Req r) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int next = indexOf(body, delim, start);
                int headerEnd = indexOf(body, blank, start);
                if (next < 0 || headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                String name = attr(headers, "(?:^|[;\\s])name=\"([^\"]*)\"");
                String fileName = attr(headers, "filename=\"([^\"]*)\"");
                if (name != null && fileName != null) {
                    String ct = attr(headers, "(?im)^content-type:\\s*(\\S+)");
                    r.files.put(name, new Part(fileName, ct == null ? "application/octet-stream" : ct, data));
                } else if (name != null) {
                    r.form.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String headers, String regex) {
            Matcher m = Pattern.compile(regex).matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
