/*
 * Stand-in for the operator's web server (agreement pages, H5 portal, downloads): serves the files
 * of a folder (stubs/pages for runs) on 127.0.0.1, on the loopback server's footing. Runs and
 * tests point the app's address settings at it.
 */
package stubs.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubs.servers.LoopbackServer;

public class PageServer {

    private final HttpServer server;

    public PageServer(File root) throws IOException {
        server = LoopbackServer.create(0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean ok = file.isFile() && file.getPath().startsWith(root.getCanonicalPath());
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".html")
                    ? "text/html; charset=utf-8" : "application/octet-stream");
            LoopbackServer.reply(exchange, ok ? 200 : 404, ok ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        server.start();
    }

    /** The base URL, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
