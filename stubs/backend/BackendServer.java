// Stand-in for the shop's REST backend (which can't be had here): a plain JDK HTTP server on
// 127.0.0.1 that keeps its data in memory (Store) and serves every /api/v1 call the app makes
// (Api). The app sends its requests here when the system property zenmall.api.url names this
// server's base address. Run: java -cp <classes>:<jackson jars> backend.BackendServer [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** A 1x1 PNG served for the seeded catalogue's pictures. */
    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    private static final Pattern ESCAPE = Pattern.compile("%[0-9a-fA-F]{2}");

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final String mBaseUrl;
    private final Store mStore;
    private final Api mApi;
    private volatile boolean mLog;

    /** A failed call: the status and the message for one field, sent in the app's error format. */
    public static class Failure extends RuntimeException {
        final int status;
        final String field;

        Failure(int status, String field, String message) {
            super(message);
            this.status = status;
            this.field = field;
        }
    }

    static Failure fail(int status, String field, String message) {
        return new Failure(status, field, message);
    }

    /** One request as the routes see it. */
    static class Call {
        String method, path, token, contentType;
        Map<String, List<String>> query = new HashMap<>();
        byte[] body;
        Matcher params;
        Store.User me;

        long id(int group) {
            return Long.parseLong(params.group(group));
        }

        String param(int group) {
            return params.group(group);
        }

        String q(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> qs(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        int qi(String name, int fallback) {
            try {
                return q(name) == null || q(name).isEmpty() ? fallback : Integer.parseInt(q(name).trim());
            } catch (NumberFormatException e) {
                throw fail(400, name, "Not a number");
            }
        }

        JsonNode json() {
            try {
                JsonNode node = body.length == 0 ? null : MAPPER.readTree(body);
                return node == null ? MAPPER.createObjectNode() : node;
            } catch (IOException e) {
                throw fail(400, "body", "The body is not JSON");
            }
        }

        String text(String field) {
            return json().path(field).getTextValue();
        }
    }

    private BackendServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mStore = new Store(mBaseUrl);
        mApi = new Api(mStore);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts a server on the port, or on a free one when port is 0. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    public Store store() {
        return mStore;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.mLog = true;
        System.out.println("Backend listening on " + server.baseUrl() + " (seeded user anna@example.com / secret1)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        // The request line is read as written: "//api/v1/..." must stay a path, not an authority.
        String target = exchange.getRequestURI().toString();
        int q = target.indexOf('?');
        call.path = decode(target.substring(0, q < 0 ? target.length() : q), false)
                .replaceAll("/{2,}", "/").replaceAll("(.)/$", "$1");
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
                call.query.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1), true));
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        call.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        call.body = readAll(exchange.getRequestBody());

        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            Object result;
            if (call.method.equals("GET") && call.path.startsWith("/images/")) {
                result = image(call.path.substring("/images/".length()));
                type = "image/png";
            } else {
                synchronized (mStore) {
                    result = mApi.dispatch(call);
                }
            }
            out = result instanceof byte[] ? (byte[]) result : MAPPER.writeValueAsBytes(result);
        } catch (Failure f) {
            status = f.status;
            if (status == 401) exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("errorCode", f.status);
            error.put("errors", Collections.singletonMap(f.field, Collections.singletonList(f.getMessage())));
            out = MAPPER.writeValueAsBytes(error);
        } catch (Exception e) {
            status = 500;
            out = MAPPER.writeValueAsBytes(Collections.singletonMap("message", String.valueOf(e)));
            e.printStackTrace();
        }
        if (mLog) System.out.println(call.method + " " + target + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** An uploaded file by name (size prefixes s_, m_, l_ name the same picture), else the placeholder. */
    private byte[] image(String name) {
        synchronized (mStore) {
            byte[] data = mStore.files.get(name.replaceFirst("^[sml]_", ""));
            return data != null ? data : PLACEHOLDER_PNG;
        }
    }

    /** Undoes percent-encoding, repeatedly, since some app URLs arrive encoded twice. */
    static String decode(String s, boolean form) {
        for (int i = 0; i < 3 && ((form && i == 0) || ESCAPE.matcher(s).find()); i++) {
            try {
                s = URLDecoder.decode(form && i == 0 ? s : s.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                break;
            }
        }
        return s;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
