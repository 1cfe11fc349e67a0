/*
 * Stand-in for the inference server, for local runs and tests only: it does not decide on ads.
 * Run it with `java stubs/InferenceServer.java <port>` and point the SDK at it with the system
 * property lorletro.inference.url=http://127.0.0.1:<port>.
 *
 * POST /inference/<name> answers {"suggested": {"action": ..., "parameters": {"inference": <name>}}}.
 * The action is the request's parameters.forceResponse when that is showAd, skipAd or
 * defaultAdPolicy, else defaultAdPolicy. A forceResponse of three digits answers with that HTTP
 * status, "timeout" answers only after the SDK's 3 s timeout, and "noSuggestion" answers {}.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InferenceServer {
    private static final Pattern FORCE_RESPONSE = Pattern.compile("\"forceResponse\"\\s*:\\s*\"([^\"]*)\"");
    private static final long TIMEOUT_DELAY_MILLIS = 4_000;

    /** One request as it arrived. */
    public static final class Request {
        public final String path;
        public final String authorization;
        public final String body;

        Request(String path, String authorization, String body) {
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }
    }

    /** The requests received so far, oldest first. */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("Inference stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts serving on 127.0.0.1; port 0 picks a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/inference/", InferenceServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(path, exchange.getRequestHeaders().getFirst("Authorization"), body));

        Matcher matcher = FORCE_RESPONSE.matcher(body);
        String force = matcher.find() ? matcher.group(1) : "";
        String name = path.substring("/inference/".length());
        if (force.matches("\\d{3}")) {
            respond(exchange, Integer.parseInt(force), "{\"error\":\"forced status " + force + "\"}");
            return;
        }
        if (force.equals("timeout")) {
            try {
                Thread.sleep(TIMEOUT_DELAY_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (force.equals("noSuggestion")) {
            respond(exchange, 200, "{}");
            return;
        }
        String action = force.equals("showAd") || force.equals("skipAd") ? force : "defaultAdPolicy";
        respond(exchange, 200, "{\"suggested\":{\"action\":\"" + action + "\",\"parameters\":{\"inference\":\""
                + name.replace("\"", "") + "\"}}}");
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        try {
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            // The client gave up waiting (the timeout case).
        } finally {
            exchange.close();
        }
    }
}
