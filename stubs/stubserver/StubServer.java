/*
 * Stand-in for the remote servers that the SDKs talk to (the account, forum and message server behind
 * ApiClient, the analytics upload hosts, and any other host the code calls): one small HTTP server on
 * loopback. Each area's service registers its paths in the constructor and keeps its state in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StubServer {
    private final HttpServer server;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        new ActivityService().register(this);
        new AnalyticsService().register(this);
        new AccountService().register(this);
        new OneSDKService().register(this);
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
}
