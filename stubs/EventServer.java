package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the event server, which cannot be had: it accepts the event batches that the
 * event module posts (any POST), keeps each batch it accepts, and lists them back as a JSON array
 * on any GET. It listens on 127.0.0.1 only.
 *
 * <p>Run: {@code java stubs/EventServer.java [port]} (default 8080), then point
 * EventModuleConfig's endpoint at {@code http://127.0.0.1:<port>/events} and read what arrived with
 * {@code curl http://127.0.0.1:<port>/events}.
 */
public final class EventServer {
    private final HttpServer server;
    private final List<String> batches = new ArrayList<>();
    private volatile int status = 200;

    private EventServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on {@code port}; 0 takes a free port. */
    public static EventServer start(int port) throws IOException {
        return new EventServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The URL to post batches to. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/events";
    }

    /** Makes the server answer each POST with {@code status}; batches are kept only on 2xx. */
    public void answerWith(int status) {
        this.status = status;
    }

    /** The bodies of the batches accepted so far, oldest first. */
    public synchronized List<String> batches() {
        return new ArrayList<>(batches);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            code = status;
            if (code / 100 == 2) {
                synchronized (this) {
                    batches.add(body);
                }
            }
            answer = "{}";
        } else {
            answer = "[" + String.join(",", batches()) + "]";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
    }

    public static void main(String[] args) throws IOException {
        EventServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Event server listening on " + server.url());
    }
}
