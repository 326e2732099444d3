/*
 * Stand-in for the outside HTTP servers the code calls: the DAS command API (FSDas.HOST), the
 * report endpoint (FSReporter.HOST) and the media origins that tasks fetch from. An HTTP server on
 * 127.0.0.1 (ephemeral port) that serves the bodies put on it (404 otherwise) and records every
 * request it gets. Also holds the loopback-only fetch that the native stand-ins use.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class LoopbackServer {
    /** Each request's path and query, in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        server = create(0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI().toString());
            byte[] body = bodies.get(ex.getRequestURI().getPath());
            reply(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void put(String path, String body) {
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
    }

    /** An unstarted server on 127.0.0.1 (port 0: an ephemeral one), with daemon worker threads. */
    public static HttpServer create(int port) throws IOException {
        return create(InetAddress.getLoopbackAddress(), port);
    }

    /** The same on another of this machine's own addresses. */
    public static HttpServer create(InetAddress address, int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(address, port), 0);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "loopback-http");
            t.setDaemon(true);
            return t;
        }));
        return s;
    }

    public static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Opens url, which must be on 127.0.0.1: the stand-ins reach no other address. */
    public static HttpURLConnection open(String url) throws IOException {
        URL u = new URL(url);
        if (!"127.0.0.1".equals(u.getHost()) && !"localhost".equals(u.getHost())) {
            throw new IOException("stand-ins fetch from loopback only: " + url);
        }
        HttpURLConnection c = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);
        c.setConnectTimeout(8000);
        c.setReadTimeout(10000);
        return c;
    }
}
