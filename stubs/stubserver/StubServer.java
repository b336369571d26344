/*
 * Stand-in for the remote servers that the SDKs talk to (the account, forum and message server behind
 * ApiClient, the analytics upload hosts, and any other host the code calls): one small HTTP server on
 * loopback. Each area's service registers its paths in the constructor and keeps its state in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StubServer {
    private final HttpServer server;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        new ActivityService().register(this);
        new AnalyticsService().register(this);
        new OneSDKService().register(this);
        new AccountService().register(this);
    }

    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Starts the server and returns its base address, e.g. http://127.0.0.1:40123 */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    static void send(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, null, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with the status and the bytes, under the content type where one is given. */
    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
